// A stand-in for the device: one networked I/O controller (its state, registry and files), played
// by the stand-in program in stubs/jnior for runs and tests of the program. Not the device itself.
package jniorstub;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public class Unit
{
    /** A live connection to the unit (telnet, console, FTP), listed by ps and netstat, dropped on reboot. */
    public static class Session
    {
        final int _id;
        final String _kind;
        final String _remote;
        final int _localPort;
        final Date _started = new Date();
        final Closeable _closer;

        Session(int id, String kind, String remote, int localPort, Closeable closer)
        {
            _id = id;
            _kind = kind;
            _remote = remote;
            _localPort = localPort;
            _closer = closer;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static int _nextSessionId = 100;

    private final int _serialNumber;
    private final InetAddress _address;
    private final File _root;
    private final String _username = "jnior";
    private final String _password = "jnior";
    private final Map<String, String> _registry = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final List<Session> _sessions = new ArrayList<>();
    private final Map<Long, byte[]> _pendingReads = new ConcurrentHashMap<>();
    private long _bootTime;
    private long _clockOffset;
    private byte _attentionFlags;
    private final List<String> _nonces = new ArrayList<>();
    private volatile boolean _rebooting;
    private BeaconService _beacon;
    private FtpService _ftp;

    public Unit(int serialNumber, InetAddress address, File root, String hostname, String osVersion,
                boolean dhcp, String timezone)
    {
        _serialNumber = serialNumber;
        _address = address;
        _root = root;
        String ip = address.getHostAddress();
        byte[] serialBytes = java.nio.ByteBuffer.allocate(4).putInt(serialNumber).array();
        _registry.put("$SerialNumber", String.valueOf(serialNumber));
        _registry.put("$Model", model());
        _registry.put("$Version", osVersion);
        _registry.put("IpConfig/HostName", hostname);
        _registry.put("IpConfig/IPAddress", ip);
        _registry.put("IpConfig/SubnetMask", "255.255.255.0");
        _registry.put("IpConfig/GatewayIP", ip.substring(0, ip.lastIndexOf('.')) + ".1");
        _registry.put("IpConfig/PrimaryDNS", ip.substring(0, ip.lastIndexOf('.')) + ".1");
        _registry.put("IpConfig/SecondaryDNS", "0.0.0.0");
        _registry.put("IpConfig/DNSTimeout", "5000");
        _registry.put("IpConfig/Domain", "local");
        _registry.put("IpConfig/DHCP", dhcp ? "enabled" : "disabled");
        _registry.put("IpConfig/MACAddress", String.format("02:00:%02X:%02X:%02X:%02X",
            serialBytes[0], serialBytes[1], serialBytes[2], serialBytes[3]));
        _registry.put("IpConfig/AutoAnnounce", "true");
        _registry.put("Device/Timezone", timezone);
    }

    void setServices(BeaconService beacon, FtpService ftp)
    {
        _beacon = beacon;
        _ftp = ftp;
    }

    public int getSerialNumber()
    {
        return _serialNumber;
    }

    /** 3 below serial 500000000, 4 above 600000000, as the program reads it. */
    public int getSeries()
    {
        return 500000000 > _serialNumber ? 3 : 4;
    }

    public String model()
    {
        switch (_serialNumber / 100000000)
        {
            case 1:
            case 2:
                return "310";
            case 3:
                return "312";
            case 4:
                return "314";
            case 6:
                return "410";
            case 7:
                return "412";
            case 8:
                return "414";
            default:
                return "412DMX";
        }
    }

    public InetAddress getAddress()
    {
        return _address;
    }

    public File getRoot()
    {
        return _root;
    }

    public String getUsername()
    {
        return _username;
    }

    public String getPassword()
    {
        return _password;
    }

    public boolean checkCredentials(String username, String password)
    {
        return _username.equals(username) && _password.equals(password);
    }

    /** HEX(MD5(user:nonce:password)) for this unit's credentials. */
    public String digest(String nonce)
    {
        return md5Hex((_username + ":" + nonce + ":" + _password).getBytes(StandardCharsets.UTF_8));
    }

    public String getHostname()
    {
        return getRegistry("IpConfig/HostName");
    }

    public String getRegistry(String key)
    {
        synchronized (_registry)
        {
            return _registry.get(key);
        }
    }

    public void setRegistry(String key, String value)
    {
        synchronized (_registry)
        {
            if (null == value || value.isEmpty())
            {
                _registry.remove(key);
            }
            else
            {
                _registry.put(key, value);
            }
        }
        log(String.format("registry %s set to \"%s\"", key, value));
    }

    /** The key as the registry spells it, or null. */
    public String registryKey(String key)
    {
        synchronized (_registry)
        {
            for (String k : _registry.keySet())
            {
                if (k.equalsIgnoreCase(key))
                {
                    return k;
                }
            }
            return null;
        }
    }

    public Map<String, String> registrySnapshot()
    {
        synchronized (_registry)
        {
            return new TreeMap<>(_registry);
        }
    }

    public boolean isRebooting()
    {
        return _rebooting;
    }

    public long getBootTime()
    {
        return _bootTime;
    }

    /** The unit's clock, which `date MMddyyyyHHmmss` sets. */
    public long now()
    {
        return System.currentTimeMillis() + _clockOffset;
    }

    public void setClock(long millis)
    {
        _clockOffset = millis - System.currentTimeMillis();
        log("clock set to " + formatDate(millis));
    }

    public TimeZone timeZone()
    {
        return TimeZone.getTimeZone(getRegistry("Device/Timezone"));
    }

    /** e.g. "Mon Jan 01 12:00:00 EST 2024", the form the beacon and `date` use. */
    public String formatDate(long millis)
    {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss", Locale.US);
        format.setTimeZone(timeZone());
        SimpleDateFormat year = new SimpleDateFormat("yyyy", Locale.US);
        year.setTimeZone(timeZone());
        Date date = new Date(millis);
        return format.format(date) + " " + getRegistry("Device/Timezone") + " " + year.format(date);
    }

    public byte getAttentionFlags()
    {
        return _attentionFlags;
    }

    public void clearAttentionFlags()
    {
        _attentionFlags = 0;
        log("attention flags acknowledged");
    }

    public static String randomNonce()
    {
        byte[] bytes = new byte[12];
        RANDOM.nextBytes(bytes);
        return md5Hex(bytes).substring(0, 24).toLowerCase();
    }

    /** A fresh nonce for the beacon's security field. */
    public synchronized String newNonce()
    {
        String nonce = randomNonce();
        // the last few stay valid, since a broadcast may reach the unit more than once
        _nonces.add(nonce);
        if (4 < _nonces.size())
        {
            _nonces.remove(0);
        }
        return nonce;
    }

    /** Checks `user:HEX(MD5(user:nonce:password))` against the nonces given out; the one that matches is used up. */
    public synchronized boolean checkSecurity(String security)
    {
        int colon = null == security ? -1 : security.indexOf(':');
        if (-1 == colon || !_username.equals(security.substring(0, colon)))
        {
            return false;
        }
        for (String nonce : _nonces)
        {
            if (digest(nonce).equalsIgnoreCase(security.substring(colon + 1)))
            {
                _nonces.remove(nonce);
                return true;
            }
        }
        return false;
    }

    public void putPendingRead(long requestId, byte[] contents)
    {
        _pendingReads.put(requestId, contents);
    }

    public byte[] takePendingRead(long requestId)
    {
        return _pendingReads.remove(requestId);
    }

    public Session addSession(String kind, String remote, int localPort, Closeable closer)
    {
        synchronized (_sessions)
        {
            Session session = new Session(_nextSessionId++, kind, remote, localPort, closer);
            _sessions.add(session);
            return session;
        }
    }

    public void removeSession(Session session)
    {
        synchronized (_sessions)
        {
            _sessions.remove(session);
        }
    }

    public List<Session> sessions()
    {
        synchronized (_sessions)
        {
            return new ArrayList<>(_sessions);
        }
    }

    /** Resolves a device path (absolute or relative to cwd) to a file inside the unit's folder, or null outside it. */
    public File resolve(String cwd, String path)
    {
        String full = path.startsWith("/") ? path : (cwd.endsWith("/") ? cwd : cwd + "/") + path;
        try
        {
            File file = new File(_root, full).getCanonicalFile();
            File root = _root.getCanonicalFile();
            if (file.equals(root) || file.getPath().startsWith(root.getPath() + File.separator))
            {
                return file;
            }
        }
        catch (IOException ex)
        {
            // falls through
        }
        return null;
    }

    /** The device path ("/flash/x") of a file inside the unit's folder. */
    public String devicePath(File file)
    {
        try
        {
            String root = _root.getCanonicalPath();
            String path = file.getCanonicalPath().substring(root.length()).replace(File.separatorChar, '/');
            return path.isEmpty() ? "/" : path;
        }
        catch (IOException ex)
        {
            return file.getName();
        }
    }

    /** Appends a line to /jniorsys.log. */
    public void log(String message)
    {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(timeZone());
        synchronized (this)
        {
            try (FileWriter writer = new FileWriter(new File(_root, "jniorsys.log"), true))
            {
                writer.write(format.format(new Date(now())) + ", " + message + "\r\n");
            }
            catch (IOException ex)
            {
                System.out.println(_address.getHostAddress() + " cannot write jniorsys.log: " + ex);
            }
        }
        System.out.println(_address.getHostAddress() + " " + message);
    }

    /** Lays out a fresh folder for the unit: logs, a few files under /flash and /temp. */
    public void seedFiles() throws IOException
    {
        if (_root.exists())
        {
            try (Stream<java.nio.file.Path> walk = Files.walk(_root.toPath()))
            {
                walk.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
        new File(_root, "flash/config").mkdirs();
        new File(_root, "temp").mkdirs();
        long yesterday = System.currentTimeMillis() - 24L * 3600 * 1000;
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(timeZone());
        String day = format.format(new Date(yesterday));
        write("jniorsys.log.bak", day + ", Boot Completed\r\n" + day + ", " + getHostname() + " registry loaded\r\n");
        write("jniorsys.log", "");
        write("errors.log", day + ", Exception: java.io.IOException: file not found /flash/config/missing.ini\r\n");
        write("dump.log", day + ", unhandled fault in process 7 (logger)\r\n  r0=00000000 r1=00000001 pc=0001a2b4\r\n");
        write("flash/readme.txt", "Serial " + _serialNumber + ", model " + model() + ".\r\n");
        write("flash/config/app.ini", "[app]\r\nname=" + getHostname() + "\r\npoll=1000\r\n");
        write("flash/www.txt", "web pages go here\r\n");
        write("temp/notes.txt", "scratch space\r\n");
        if (4 == getSeries())
        {
            // the macro file of a cinema application, which Open Remote Macro File fetches from the root
            write("macro_show.csv", "Revision,1,,\r\nDate,2024-01-01,,\r\n,,,\r\n,Lamp,Dowser,Lights\r\nDevice,Projector1,Projector1,ROUT1\r\n"
                                    + "Action,Lamp On,Open Dowser,Close\r\nData,,,1000\r\nMacro Name,,,\r\nShow Start,0,5,\r\nIntermission,,,0\r\n");
            // and its devices file, which Open Remote Devices File fetches from the root
            write("devices_show.csv", "Revision,1,,,,,,,\r\nDevice Name,Type,IP Address,Port,Baud,Data Bits,Parity,Stop Bits,Termination String\r\n"
                                      + "Projector1,NEC Projector,10.77.0.50,7142,,,,,\r\nROUT1,Internal Output,,,,,,,\r\n");
        }
        _attentionFlags = (byte) ((new File(_root, "errors.log").exists() ? 0x02 : 0) | (new File(_root, "dump.log").exists() ? 0x20 : 0));
    }

    private void write(String path, String text) throws IOException
    {
        File file = new File(_root, path);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Starts up: new boot time, /jniorboot.log, the boot entries in /jniorsys.log. */
    public void boot() throws IOException
    {
        _bootTime = now();
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(timeZone());
        String stamp = format.format(new Date(_bootTime));
        write("jniorboot.log", stamp + ", " + getHostname() + " starting, version " + getRegistry("$Version") + "\r\n"
                               + stamp + ", network " + _address.getHostAddress() + "\r\n"
                               + stamp + ", Boot Completed\r\n");
        log("Boot Completed [" + formatDate(_bootTime) + "]");
        _rebooting = false;
    }

    /**
     * Goes down: DEATH on the beacon (to the asking address too, if any), every session dropped,
     * FTP stopped; a few seconds later it boots and announces itself again.
     */
    public void reboot(final java.net.SocketAddress requester)
    {
        synchronized (this)
        {
            if (_rebooting)
            {
                return;
            }
            _rebooting = true;
        }
        log("Reboot requested");
        _beacon.sendDeath(this, requester);
        for (Session session : sessions())
        {
            try
            {
                session._closer.close();
            }
            catch (IOException ex)
            {
                // already gone
            }
            removeSession(session);
        }
        _ftp.stop(this);
        Thread thread = new Thread(() -> {
            try
            {
                Thread.sleep(5000);
                boot();
                _ftp.start(this);
                _beacon.announce(this, null);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }, "reboot " + _address.getHostAddress());
        thread.setDaemon(true);
        thread.start();
    }

    public static String md5Hex(byte[] bytes)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(bytes))
            {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        }
        catch (Exception ex)
        {
            throw new IllegalStateException(ex);
        }
    }
}
