// A stand-in for the device's command console (login, prompt and commands), played by the
// stand-in program in stubs/jnior for runs and tests of the program. Not the device itself.
package jniorstub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * One console session, shared by Telnet and the WebSocket console: `<host> login: `,
 * `<host> password: `, then the prompt `\r\n<host> <cwd>> `. Each command line is echoed, run
 * against the unit's state and files, and answered with its output and the next prompt in one
 * write. `cmd ... > file` writes the output to a file instead.
 */
public class Shell
{
    /** Where the session's text goes. */
    public interface Output
    {
        void write(String text) throws IOException;

        void close() throws IOException;
    }

    private final Unit _unit;
    private final Output _output;
    private final String _loginFailedText;
    private final StringBuilder _line = new StringBuilder();
    private boolean _lastWasCr;
    private String _username;
    private boolean _loggedIn;
    private int _failedLogins;
    private String _cwd = "/";
    private String _pendingConfirm;
    private boolean _goingDown;

    public Shell(Unit unit, Output output, String loginFailedText)
    {
        _unit = unit;
        _output = output;
        _loginFailedText = loginFailedText;
    }

    public void start() throws IOException
    {
        _output.write("\r\n" + _unit.model() + " " + _unit.getRegistry("$Version") + ", serial " + _unit.getSerialNumber()
                      + "\r\n\r\n" + _unit.getHostname() + " login: ");
    }

    /** Feeds received text; each complete line is handled in turn. */
    public void input(String text) throws IOException
    {
        for (char c : text.toCharArray())
        {
            if ('\n' == c && _lastWasCr)
            {
                _lastWasCr = false;
                continue;
            }
            _lastWasCr = '\r' == c;
            if ('\r' == c || '\n' == c)
            {
                String line = _line.toString();
                _line.setLength(0);
                line(line);
            }
            else if (0 != c)
            {
                _line.append(c);
            }
        }
    }

    private String prompt()
    {
        return "\r\n" + _unit.getHostname() + " " + _cwd + "> ";
    }

    private void line(String line) throws IOException
    {
        if (!_loggedIn)
        {
            if (null == _username)
            {
                _username = line.trim();
                _output.write("\r\n" + _unit.getHostname() + " password: ");
                return;
            }
            String username = _username;
            _username = null;
            if (_unit.checkCredentials(username, line))
            {
                _loggedIn = true;
                _unit.log("user " + username + " logged in");
                _output.write("\r\nWelcome to " + _unit.getHostname() + ", model " + _unit.model() + "\r\n" + prompt());
                return;
            }
            _unit.log("login failed for " + username);
            _output.write("\r\n" + _loginFailedText + "\r\n");
            if (3 <= ++_failedLogins)
            {
                _output.close();
                return;
            }
            // the next login prompt comes a moment later, as its own message
            pause(1000);
            _output.write("\r\n" + _unit.getHostname() + " login: ");
            return;
        }
        // a moment of work before the answer, as on the device
        pause(25);
        if (null != _pendingConfirm)
        {
            String confirmed = _pendingConfirm;
            _pendingConfirm = null;
            if (line.trim().toLowerCase().startsWith("y"))
            {
                _output.write(line + "\r\nrebooting...\r\n");
                _unit.reboot(null);
                return;
            }
            _output.write(line + "\r\n" + confirmed + " cancelled" + prompt());
            return;
        }
        String commandLine = line.trim();
        String redirect = null;
        int redirectPos = commandLine.lastIndexOf(" > ");
        if (-1 != redirectPos)
        {
            redirect = commandLine.substring(redirectPos + 3).trim();
            commandLine = commandLine.substring(0, redirectPos).trim();
        }
        String output;
        try
        {
            output = run(commandLine);
        }
        catch (Exception ex)
        {
            output = "error: " + ex.getMessage();
        }
        if (null == output)
        {
            // the session ends or the unit goes down
            return;
        }
        if (null != redirect)
        {
            File file = _unit.resolve(_cwd, redirect);
            if (null == file || !file.getParentFile().isDirectory())
            {
                output = redirect + ": No such file or directory";
            }
            else
            {
                Files.write(file.toPath(), (output.isEmpty() ? "" : output + "\r\n").getBytes(StandardCharsets.UTF_8));
                output = "";
            }
        }
        output = output.replace("\r\n", "\n").replace("\n", "\r\n");
        _output.write(line + "\r\n" + output + (null == _pendingConfirm && !_goingDown ? prompt() : ""));
        if (_goingDown)
        {
            _unit.reboot(null);
        }
    }

    /** Runs one command; null when the session ends. */
    private String run(String commandLine) throws Exception
    {
        if (commandLine.isEmpty())
        {
            return "";
        }
        String[] parts = commandLine.split("\\s+");
        String command = parts[0].toLowerCase();
        List<String> options = new ArrayList<>();
        List<String> args = new ArrayList<>();
        for (int i = 1; i < parts.length; i++)
        {
            if (parts[i].startsWith("-") && 1 < parts[i].length())
            {
                options.add(parts[i].substring(1).toLowerCase());
            }
            else
            {
                args.add(parts[i]);
            }
        }
        String rest = commandLine.substring(parts[0].length()).trim();
        switch (command)
        {
            case "registry":
            case "reg":
                return registry(rest);
            case "ls":
            case "dir":
                return ls(args.isEmpty() ? _cwd : args.get(0));
            case "cd":
                return cd(args.isEmpty() ? "/" : args.get(0));
            case "mkdir":
                return mkdir(args);
            case "rm":
            case "del":
                return rm(args);
            case "cat":
            case "type":
                return cat(args);
            case "manifest":
                return manifest(String.join("", options), args.isEmpty() ? _cwd : args.get(0));
            case "reboot":
                return reboot(options);
            case "jrupdate":
                return jrupdate(args);
            case "date":
                return date(args);
            case "ps":
                return ps();
            case "stats":
                return stats();
            case "ipconfig":
                return ipconfig();
            case "netstat":
                return netstat(options);
            case "help":
                return "registry/reg, ls, cd, mkdir, rm, cat, manifest, reboot, jrupdate, date, ps, stats, ipconfig, netstat, exit";
            case "exit":
            case "logout":
            case "bye":
                _output.close();
                return null;
            default:
                return "'" + parts[0] + "' is not a recognized command";
        }
    }

    private String registry(String rest)
    {
        int equals = rest.indexOf('=');
        if (-1 != equals)
        {
            String key = rest.substring(0, equals).trim();
            String value = rest.substring(equals + 1).trim();
            if (2 <= value.length() && value.startsWith("\"") && value.endsWith("\""))
            {
                value = value.substring(1, value.length() - 1);
            }
            if (key.startsWith("$"))
            {
                return key + " is read-only";
            }
            String existing = _unit.registryKey(key);
            _unit.setRegistry(null == existing ? key : existing, value);
            return "";
        }
        String pattern = rest.isEmpty() ? "*" : rest;
        if (pattern.contains("*") || pattern.endsWith("/"))
        {
            String regex = "(?i)" + Arrays.stream((pattern.endsWith("/") ? pattern + "*" : pattern).split("\\*", -1))
                .map(java.util.regex.Pattern::quote).reduce((a, b) -> a + ".*" + b).orElse("");
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : _unit.registrySnapshot().entrySet())
            {
                if (entry.getKey().matches(regex))
                {
                    sb.append(sb.length() == 0 ? "" : "\r\n").append(entry.getKey()).append(" = ").append(entry.getValue());
                }
            }
            return sb.toString();
        }
        String key = _unit.registryKey(pattern);
        if (null == key)
        {
            return pattern + " = <is not defined>";
        }
        return key + " = " + _unit.getRegistry(key);
    }

    private File existing(String path)
    {
        File file = _unit.resolve(_cwd, path);
        return null != file && file.exists() ? file : null;
    }

    private String listingLine(File file)
    {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yy HH:mm:ss", Locale.US);
        format.setTimeZone(_unit.timeZone());
        return String.format("%s  %10s  %s", format.format(new Date(file.lastModified())),
                             file.isDirectory() ? "<DIR>" : String.valueOf(file.length()), file.getName());
    }

    private String ls(String path)
    {
        File file = existing(path);
        if (null == file)
        {
            return path + ": No such file or directory";
        }
        if (file.isFile())
        {
            return listingLine(file);
        }
        StringBuilder sb = new StringBuilder(_unit.devicePath(file));
        File[] children = file.listFiles();
        Arrays.sort(children);
        long total = 0;
        for (File child : children)
        {
            sb.append("\r\n").append(listingLine(child));
            total += child.isFile() ? child.length() : 0;
        }
        sb.append(String.format("\r\n%d file(s), %d bytes", children.length, total));
        return sb.toString();
    }

    private String cd(String path)
    {
        File file = existing(path);
        if (null == file || !file.isDirectory())
        {
            return path + ": No such directory";
        }
        _cwd = _unit.devicePath(file);
        return "";
    }

    private String mkdir(List<String> args)
    {
        StringBuilder sb = new StringBuilder();
        for (String path : args)
        {
            File file = _unit.resolve(_cwd, path);
            if (null == file || !file.getParentFile().isDirectory())
            {
                sb.append(path).append(": No such file or directory\r\n");
            }
            else if (file.exists())
            {
                sb.append(path).append(": already exists\r\n");
            }
            else if (!file.mkdir())
            {
                sb.append(path).append(": unable to create\r\n");
            }
        }
        return sb.toString().trim();
    }

    private String rm(List<String> args)
    {
        StringBuilder sb = new StringBuilder();
        for (String path : args)
        {
            File file = existing(path);
            if (null == file)
            {
                sb.append(path).append(": No such file or directory\r\n");
            }
            else if (!file.delete())
            {
                sb.append(path).append(": unable to remove\r\n");
            }
            else
            {
                _unit.log(_unit.devicePath(file) + " removed");
            }
        }
        return sb.toString().trim();
    }

    private String cat(List<String> args) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        for (String path : args)
        {
            File file = existing(path);
            if (null == file || !file.isFile())
            {
                sb.append(path).append(": No such file or directory\r\n");
            }
            else
            {
                sb.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
            }
        }
        String text = sb.toString();
        return text.endsWith("\n") ? text.substring(0, text.length() - (text.endsWith("\r\n") ? 2 : 1)) : text;
    }

    /**
     * `manifest [-s] [-u] <path>`: MD5, size, date and path of each file (-s: of the folders below
     * too); -u also writes them to /manifest.json ("files" by path, each with md5, date in epoch
     * seconds and length).
     */
    private String manifest(String options, String path) throws IOException
    {
        File file = existing(path);
        if (null == file)
        {
            return path + ": No such file or directory";
        }
        List<File> files = new ArrayList<>();
        collect(file, options.contains("s"), files, true);
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yy HH:mm:ss", Locale.US);
        format.setTimeZone(_unit.timeZone());
        File manifestFile = new File(_unit.getRoot(), "manifest.json");
        JSONObject filesJson = new JSONObject();
        StringBuilder sb = new StringBuilder();
        for (File f : files)
        {
            if (f.equals(manifestFile))
            {
                continue;
            }
            String md5 = Unit.md5Hex(Files.readAllBytes(f.toPath()));
            sb.append(String.format("%s  %10d  %s  %s\r\n", md5, f.length(), format.format(new Date(f.lastModified())), _unit.devicePath(f)));
            filesJson.put(_unit.devicePath(f), new JSONObject().put("md5", md5).put("date", f.lastModified() / 1000).put("length", f.length()));
        }
        sb.append(String.format("%d file(s)", filesJson.length()));
        if (options.contains("u"))
        {
            JSONObject manifest = new JSONObject();
            manifest.put("model", _unit.model());
            manifest.put("serno", _unit.getSerialNumber());
            manifest.put("date", _unit.now() / 1000);
            manifest.put("files", filesJson);
            Files.write(manifestFile.toPath(), manifest.toString().getBytes(StandardCharsets.UTF_8));
            sb.append("\r\nwritten to /manifest.json");
        }
        return sb.toString();
    }

    private static void collect(File file, boolean recurse, List<File> files, boolean top)
    {
        if (file.isFile())
        {
            files.add(file);
        }
        else if (top || recurse)
        {
            File[] children = file.listFiles();
            Arrays.sort(children);
            for (File child : children)
            {
                collect(child, recurse, files, false);
            }
        }
    }

    /** `reboot [-a] [-f]`: without -f it asks first and the next line answers. */
    private String reboot(List<String> options)
    {
        if (options.contains("f"))
        {
            _goingDown = true;
            return "rebooting...";
        }
        _pendingConfirm = "reboot";
        return "Are you sure? [y/N] ";
    }

    /** `jrupdate -fup <file>`: installs an uploaded OS image (UPD header with its version) and reboots. */
    private String jrupdate(List<String> args) throws IOException
    {
        if (4 != _unit.getSeries())
        {
            return "'jrupdate' is not a recognized command";
        }
        if (args.isEmpty())
        {
            return "usage: jrupdate -fup <file>";
        }
        File file = existing(args.get(0));
        if (null == file || !file.isFile())
        {
            return args.get(0) + ": No such file or directory";
        }
        String version;
        try (DataInputStream dis = new DataInputStream(new FileInputStream(file)))
        {
            byte[] signature = new byte[4];
            dis.readFully(signature);
            if (!Arrays.equals(signature, new byte[] {0x55, 0x50, 0x44, 0x00}))
            {
                return args.get(0) + " is not an OS update file";
            }
            cString(dis);
            version = cString(dis);
        }
        _unit.setRegistry("$Version", version);
        _unit.log("OS updated to " + version + " from " + _unit.devicePath(file));
        new Thread(() -> {
            pause(500);
            _unit.reboot(null);
        }).start();
        return "updating to " + version + ", rebooting...";
    }

    private static String cString(DataInputStream dis) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int c;
        while (0 < (c = dis.read()))
        {
            baos.write(c);
        }
        return baos.toString(StandardCharsets.ISO_8859_1.name());
    }

    /** `date` shows the unit's clock; `date MMddyyyyHHmmss` sets it. */
    private String date(List<String> args) throws Exception
    {
        if (!args.isEmpty())
        {
            SimpleDateFormat format = new SimpleDateFormat("MMddyyyyHHmmss", Locale.US);
            format.setTimeZone(_unit.timeZone());
            format.setLenient(false);
            _unit.setClock(format.parse(args.get(0)).getTime());
        }
        return _unit.formatDate(_unit.now());
    }

    private String uptime()
    {
        long seconds = (_unit.now() - _unit.getBootTime()) / 1000;
        return String.format("%d days %02d:%02d:%02d", seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60);
    }

    private String ps()
    {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.US);
        format.setTimeZone(_unit.timeZone());
        String boot = format.format(new Date(_unit.getBootTime()));
        StringBuilder sb = new StringBuilder(String.format("%5s  %-10s  %-8s  %s", "PID", "NAME", "STARTED", "CLIENT"));
        String[] services = {"beacon", "telnetd", "ftpd", "httpd"};
        for (int i = 0; i < services.length; i++)
        {
            sb.append(String.format("\r\n%5d  %-10s  %-8s", i + 1, services[i], boot));
        }
        for (Unit.Session session : _unit.sessions())
        {
            sb.append(String.format("\r\n%5d  %-10s  %-8s  %s", session._id, session._kind, format.format(session._started), session._remote));
        }
        return sb.toString();
    }

    private String stats()
    {
        long used = 0;
        int count = 0;
        List<File> files = new ArrayList<>();
        collect(_unit.getRoot(), true, files, true);
        for (File file : files)
        {
            used += file.length();
            count++;
        }
        return String.format("Serial Number: %d\r\nModel: %s\r\nVersion: %s\r\nBoot time: %s\r\nUptime: %s\r\nSessions: %d\r\nFiles: %d (%d bytes)",
                             _unit.getSerialNumber(), _unit.model(), _unit.getRegistry("$Version"), _unit.formatDate(_unit.getBootTime()),
                             uptime(), _unit.sessions().size(), count, used);
    }

    private String ipconfig()
    {
        return String.format("Hostname: %s\r\nMAC Address: %s\r\nIP Address: %s\r\nSubnet Mask: %s\r\nGateway: %s\r\nPrimary DNS: %s\r\n"
                             + "Secondary DNS: %s\r\nDomain: %s\r\nDHCP: %s",
                             _unit.getHostname(), _unit.getRegistry("IpConfig/MACAddress"), _unit.getAddress().getHostAddress(),
                             _unit.getRegistry("IpConfig/SubnetMask"), _unit.getRegistry("IpConfig/GatewayIP"),
                             _unit.getRegistry("IpConfig/PrimaryDNS"), _unit.getRegistry("IpConfig/SecondaryDNS"),
                             _unit.getRegistry("IpConfig/Domain"), _unit.getRegistry("IpConfig/DHCP"));
    }

    /** Lists the open ports and connections; -c also saves a capture file (pcapng, headers only) to /temp/network.pcapng. */
    private String netstat(List<String> options) throws IOException
    {
        String ip = _unit.getAddress().getHostAddress();
        StringBuilder sb = new StringBuilder(String.format("%-6s %-22s %-22s %s", "PROTO", "LOCAL", "REMOTE", "STATE"));
        sb.append(String.format("\r\n%-6s %-22s %-22s %s", "UDP", ip + ":4444", "*", ""));
        for (int port : new int[] {21, 23, 80})
        {
            sb.append(String.format("\r\n%-6s %-22s %-22s %s", "TCP", ip + ":" + port, "*", "LISTEN"));
        }
        for (Unit.Session session : _unit.sessions())
        {
            sb.append(String.format("\r\n%-6s %-22s %-22s %s", "TCP", ip + ":" + session._localPort, session._remote, "ESTABLISHED"));
        }
        if (options.contains("c"))
        {
            ByteBuffer buffer = ByteBuffer.allocate(28 + 20).order(ByteOrder.LITTLE_ENDIAN);
            // section header block
            buffer.putInt(0x0A0D0D0A).putInt(28).putInt(0x1A2B3C4D).putShort((short) 1).putShort((short) 0).putLong(-1L).putInt(28);
            // interface description block, Ethernet
            buffer.putInt(1).putInt(20).putShort((short) 1).putShort((short) 0).putInt(65535).putInt(20);
            Files.write(new File(_unit.getRoot(), "temp/network.pcapng").toPath(), buffer.array());
            sb.append("\r\ncapture saved to /temp/network.pcapng");
        }
        return sb.toString();
    }

    private static void pause(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException ex)
        {
            Thread.currentThread().interrupt();
        }
    }
}
