// A stand-in for the device's beacon (UDP 4444), played by the stand-in program in stubs/jnior for
// runs and tests of the program. Not the device itself.
package jniorstub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Frames both ways, big-endian: u16 length (not counting itself), s32 serial, u16-length command,
 * payload. One wildcard socket takes the broadcasts; each unit has a socket on its own address
 * (sharing the port), which takes unicasts and sends the unit's replies.
 */
public class BeaconService
{
    private static final int PORT = 4444;
    private final List<Unit> _units;
    private final Map<Unit, DatagramSocket> _unitSockets = new HashMap<>();

    public BeaconService(List<Unit> units)
    {
        _units = units;
    }

    public void start() throws IOException
    {
        for (Unit unit : _units)
        {
            DatagramSocket socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.setBroadcast(true);
            socket.bind(new InetSocketAddress(unit.getAddress(), PORT));
            _unitSockets.put(unit, socket);
            listen(socket, unit);
        }
        DatagramSocket broadcastSocket = new DatagramSocket(null);
        broadcastSocket.setReuseAddress(true);
        broadcastSocket.setBroadcast(true);
        broadcastSocket.bind(new InetSocketAddress(PORT));
        listen(broadcastSocket, null);
    }

    private void listen(final DatagramSocket socket, final Unit onlyUnit)
    {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[2048];
            while (true)
            {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try
                {
                    socket.receive(packet);
                    received(packet, onlyUnit);
                }
                catch (Exception ex)
                {
                    System.out.println("beacon: " + ex);
                    ex.printStackTrace(System.out);
                }
            }
        }, "beacon " + socket.getLocalSocketAddress());
        thread.setDaemon(true);
        thread.start();
    }

    private void received(DatagramPacket packet, Unit onlyUnit) throws IOException
    {
        for (Unit unit : _units)
        {
            if (unit.getAddress().equals(packet.getAddress()))
            {
                // a unit's own announcement
                return;
            }
        }
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(packet.getData(), packet.getOffset(), packet.getLength()));
        dis.readUnsignedShort();
        int serialNumber = dis.readInt();
        String command = readString(dis);
        for (Unit unit : _units)
        {
            if (null != onlyUnit && unit != onlyUnit)
            {
                continue;
            }
            if (unit.getSerialNumber() == serialNumber || (-1 == serialNumber && "QUERY_ALL".equalsIgnoreCase(command)))
            {
                DataInputStream payload = new DataInputStream(new ByteArrayInputStream(packet.getData(), packet.getOffset(), packet.getLength()));
                payload.skipBytes(2 + 4 + 2 + command.length());
                handle(unit, command.toUpperCase(), payload, packet.getSocketAddress());
            }
        }
    }

    private void handle(Unit unit, String command, DataInputStream dis, SocketAddress sender) throws IOException
    {
        if (unit.isRebooting())
        {
            return;
        }
        System.out.println(unit.getAddress().getHostAddress() + " beacon " + command + " from " + sender);
        switch (command)
        {
            case "QUERY_ALL":
            case "IDENTIFY":
                announce(unit, sender);
                break;
            case "GET_INFO":
                send(unit, "ALL_INFO", allInfo(unit), sender);
                break;
            case "SET_HOSTNAME":
            {
                String hostname = readString(dis);
                if (secure(unit, dis))
                {
                    unit.setRegistry("IpConfig/HostName", hostname);
                    announce(unit, sender);
                }
                break;
            }
            case "SET_INFO":
            {
                String ip = readString(dis);
                String mask = readString(dis);
                String gateway = readString(dis);
                String dns1 = readString(dis);
                String dns2 = readString(dis);
                int dnsTimeout = dis.readInt();
                String domain = readString(dis);
                boolean autoAnnounce = 0 != dis.readByte();
                dis.readByte();
                String timezone = readString(dis);
                if (secure(unit, dis))
                {
                    unit.setRegistry("IpConfig/IPAddress", ip);
                    unit.setRegistry("IpConfig/SubnetMask", mask);
                    unit.setRegistry("IpConfig/GatewayIP", gateway);
                    unit.setRegistry("IpConfig/PrimaryDNS", dns1);
                    unit.setRegistry("IpConfig/SecondaryDNS", dns2);
                    unit.setRegistry("IpConfig/DNSTimeout", String.valueOf(dnsTimeout));
                    unit.setRegistry("IpConfig/Domain", domain);
                    unit.setRegistry("IpConfig/AutoAnnounce", String.valueOf(autoAnnounce));
                    unit.setRegistry("Device/Timezone", timezone);
                    announce(unit, sender);
                }
                break;
            }
            case "SET_DHCP":
            {
                String dhcp = readString(dis);
                if (secure(unit, dis))
                {
                    unit.setRegistry("IpConfig/DHCP", dhcp);
                    announce(unit, sender);
                }
                break;
            }
            case "REBOOT":
                if (secure(unit, dis))
                {
                    unit.reboot(sender);
                }
                break;
            case "ACK_ATTENTION":
                if (secure(unit, dis))
                {
                    unit.clearAttentionFlags();
                    announce(unit, sender);
                }
                break;
            default:
                // announcements of other units and unknown commands
                break;
        }
    }

    /** Series 3 units take changes without the security field; series 4 units check it. */
    private boolean secure(Unit unit, DataInputStream dis) throws IOException
    {
        if (3 == unit.getSeries())
        {
            return true;
        }
        String security = 0 < dis.available() ? readString(dis) : null;
        if (unit.checkSecurity(security))
        {
            return true;
        }
        unit.log("beacon command refused: bad security field");
        return false;
    }

    private byte[] allInfo(Unit unit) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        boolean dhcp = "enabled".equalsIgnoreCase(unit.getRegistry("IpConfig/DHCP"));
        writeString(dos, unit.getRegistry("IpConfig/GatewayIP"));
        writeString(dos, unit.getRegistry("IpConfig/PrimaryDNS"));
        writeString(dos, unit.getRegistry("IpConfig/SecondaryDNS"));
        dos.writeInt(Integer.parseInt(unit.getRegistry("IpConfig/DNSTimeout")));
        writeString(dos, dhcp ? unit.getRegistry("IpConfig/GatewayIP") : "");
        writeString(dos, unit.getRegistry("IpConfig/Domain"));
        writeString(dos, unit.getRegistry("Device/Timezone"));
        dos.writeBoolean(dhcp);
        writeString(dos, unit.newNonce());
        return baos.toByteArray();
    }

    private byte[] iAmJnior(Unit unit) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeBoolean(Boolean.parseBoolean(unit.getRegistry("IpConfig/AutoAnnounce")));
        writeString(dos, unit.getAddress().getHostAddress());
        writeString(dos, unit.getRegistry("IpConfig/SubnetMask"));
        writeString(dos, unit.getHostname());
        writeString(dos, unit.getRegistry("IpConfig/MACAddress"));
        writeString(dos, unit.getRegistry("$Version"));
        dos.writeShort(9200);
        writeString(dos, unit.formatDate(unit.getBootTime()));
        dos.writeBoolean(false);
        dos.writeByte(unit.getAttentionFlags());
        dos.writeLong(unit.now());
        return baos.toByteArray();
    }

    /** I_AM_JNIOR to the asking address, or broadcast on the unit's subnet when nobody asked. */
    public void announce(Unit unit, SocketAddress to) throws IOException
    {
        send(unit, "I_AM_JNIOR", iAmJnior(unit), to);
    }

    public void sendDeath(Unit unit, SocketAddress requester)
    {
        try
        {
            if (null != requester)
            {
                send(unit, "DEATH", new byte[0], requester);
            }
            send(unit, "DEATH", new byte[0], null);
        }
        catch (IOException ex)
        {
            System.out.println("beacon: " + ex);
        }
    }

    private void send(Unit unit, String command, byte[] payload, SocketAddress to) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeShort(4 + 2 + command.length() + payload.length);
        dos.writeInt(unit.getSerialNumber());
        writeString(dos, command);
        dos.write(payload);
        byte[] bytes = baos.toByteArray();
        if (null == to)
        {
            to = new InetSocketAddress(broadcastAddress(unit), PORT);
        }
        _unitSockets.get(unit).send(new DatagramPacket(bytes, bytes.length, to));
    }

    private static InetAddress broadcastAddress(Unit unit) throws IOException
    {
        NetworkInterface networkInterface = NetworkInterface.getByInetAddress(unit.getAddress());
        if (null != networkInterface)
        {
            for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses())
            {
                if (unit.getAddress().equals(interfaceAddress.getAddress()) && null != interfaceAddress.getBroadcast())
                {
                    return interfaceAddress.getBroadcast();
                }
            }
        }
        return InetAddress.getByName("255.255.255.255");
    }

    private static String readString(DataInputStream dis) throws IOException
    {
        byte[] bytes = new byte[dis.readUnsignedShort()];
        dis.readFully(bytes);
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    private static void writeString(DataOutputStream dos, String string) throws IOException
    {
        byte[] bytes = (null == string ? "" : string).getBytes(StandardCharsets.US_ASCII);
        dos.writeShort(bytes.length);
        dos.write(bytes);
    }
}
