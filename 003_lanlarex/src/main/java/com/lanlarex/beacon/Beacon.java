/*
 * Discovers units on the local network over UDP port 4444 and keeps their records current. start()
 * collects broadcast addresses from interfaces that are up and neither loopback nor
 * point-to-point, adds the limited broadcast address, and starts the server on a daemon thread;
 * once the server calls serverListening, a QueryAllCommand goes to each collected address. Each
 * send runs on its own thread and hands replies to processMessage, the same method registered with
 * the server, so it can run on several threads at once. It decodes the header, finds or creates
 * the unit in JniorCollection, updates it by command and notifies each BeaconListener.
 */
package com.lanlarex.beacon;

import com.lanlarex.beacon.commands.BeaconCommand;
import com.lanlarex.beacon.commands.QueryAllCommand;
import com.lanlarex.janoslib.net.IClient;
import com.lanlarex.janoslib.net.UdpConnectionListener;
import com.lanlarex.janoslib.net.UdpServer;
import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.janoslib.utils.HexUtils;
import com.lanlarex.janoslib.utils.NetworkUtils;
import com.lanlarex.supporter.RollingLog;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Beacon implements UdpConnectionListener {

    public static final Logger LOGGER = RollingLog.getLogger(Beacon.class.getSimpleName());
    private static final Beacon INSTANCE = new Beacon();
    /**
     * Both the server's local port and the destination port of every broadcast.
     */
    private final int _port = 4444;
    private final UdpServer _udpServer = new UdpServer(_port);
    /**
     * Notified in registration order by fireUnitUpdated, on whichever thread handled the packet.
     */
    private final ArrayList<BeaconListener> _beaconListeners = new ArrayList<>();
    /**
     * Filled only by start(), which appends; read by broadcastCommand.
     */
    private final ArrayList<InetAddress> _broadcastAddresses = new ArrayList<>();

    public static Beacon getInstance() {
        return INSTANCE;
    }

    private Beacon() {

    }

    /**
     * Keeps only entries that have a broadcast address; IPv6 entries report none, so an interface
     * with only IPv6 addresses yields an empty list.
     */
    static ArrayList<InetAddress> getBroadcastAddressesFor(NetworkInterface networkInterface) {
        ArrayList<InetAddress> allInetAddresses = new ArrayList<>();
        List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
        for (InterfaceAddress interfaceAddress : interfaceAddresses) {
            InetAddress broadcastInetAddress = interfaceAddress.getBroadcast();
            if (null != broadcastInetAddress) {
                LOGGER.info(String.format("Add %s to broadcast addresses",
                    broadcastInetAddress));
                allInetAddresses.add(broadcastInetAddress);
            }
        }
        return allInetAddresses;
    }

    static void displayInterfaceInformation(NetworkInterface networkInterface)
        throws SocketException {
        ArrayList<InetAddress> inetAddresses =
            Collections.list(networkInterface.getInetAddresses());

        if (0 < inetAddresses.size()) {
            LOGGER.info(String.format("Display name: %s", networkInterface.getDisplayName()));
            LOGGER.info(String.format("   Name: %s", networkInterface.getName()));
            LOGGER.info(String.format("   Is Up: %s", networkInterface.isUp()));
            LOGGER.info(String.format("   Is Loopback: %s", networkInterface.isLoopback()));
            LOGGER.info(String.format("   Is Virtual: %s", networkInterface.isVirtual()));
            LOGGER.info(String.format("   Is Point to Point: %s", networkInterface.isPointToPoint()));
            LOGGER.info(String.format("   Interface Count: %d", networkInterface.getInterfaceAddresses().size()));
            for (InetAddress inetAddress : inetAddresses) {
                LOGGER.info(String.format("   InetAddress: %s", inetAddress));
            }
            List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
            for (InterfaceAddress interfaceAddress : interfaceAddresses) {
                InetAddress broadcasInetAddress = interfaceAddress.getBroadcast();
                if (null == broadcasInetAddress) {
                    continue;
                }
                int subnetMaskBitLength = interfaceAddress.getNetworkPrefixLength();
                LOGGER.info(String.format("   broadcasInetAddress: %s/%d", broadcasInetAddress,
                    subnetMaskBitLength));
            }
            ArrayList<NetworkInterface> subInterfaces =
                Collections.list(networkInterface.getSubInterfaces());
            LOGGER.info(String.format("   SubInterface count: %d", subInterfaces.size()));
        }

    }

    /**
     * Collects addresses on the caller's thread and returns before the server starts; each call
     * appends to the address list.
     */
    public void start() {
        _udpServer.setLog(LOGGER);

        try {
            Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
            for (NetworkInterface networkInterface : Collections.list(nets)) {
                if (networkInterface.isLoopback() || !networkInterface.isUp() ||
                    networkInterface.isPointToPoint()) {
                    continue;
                }
                Beacon.displayInterfaceInformation(networkInterface);
                ArrayList<InetAddress> broadcastAddressesForInterface =
                    Beacon.getBroadcastAddressesFor(networkInterface);
                _broadcastAddresses.addAll(broadcastAddressesForInterface);
            }
            try {
                // Added inside the outer try, so a SocketException while listing interfaces skips
                // it and can leave the list partly filled or empty.
                _broadcastAddresses.add(InetAddress.getByName("255.255.255.255"));
            } catch (UnknownHostException ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            }
            for (InetAddress broadcastAddress : _broadcastAddresses) {
                LOGGER.info("broadcast address: " + broadcastAddress);
            }
        } catch (SocketException ex) {
            String stacktrace = ExceptionUtils.getStackTrace(ex);
            LOGGER.severe(stacktrace);
        }

        _udpServer.setListener(this);

        // Start the UDP server on a separate daemon thread after a short delay.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    _udpServer.start();
                } catch (InterruptedException ex) {
                    String stacktrace = ExceptionUtils.getStackTrace(ex);
                    Beacon.LOGGER.severe(stacktrace);
                }
            }
        });
        thread.setName(getClass().getName());
        // A daemon thread does not keep the JVM alive; an interrupt during the one-second sleep is
        // logged and the server is never started.
        thread.setDaemon(true);
        thread.start();
    }

    public void addListener(BeaconListener beaconListener) {
        _beaconListeners.add(beaconListener);
    }

    @Override
    public void serverListening() {
        LOGGER.info("Listening for clients on udp port 4444.");
        broadcastCommand(new QueryAllCommand());
    }

    /**
     * Called by the server and by every send thread, so it can run concurrently; the state it
     * shares is the unit record and the listener list.
     */
    @Override
    public void processMessage(IClient client, DatagramPacket packet) {
        // Ignore localhost packets.
        byte[] message = packet.getData();
        InetAddress senderAddress = packet.getAddress();
        try {
            InetAddress localAddress = NetworkUtils.getLocalAddressFor(senderAddress);
            if (null != localAddress) {
                // A packet is dropped when its sender equals the local address returned for it; a
                // null result is only printed and parsing goes on.
                if (localAddress.equals(senderAddress)) {
                    return;
                }
            } else {
                System.out.println("device is not accessible from the local machine");
            }
        } catch (SocketException ex) {
            Logger.getLogger(Beacon.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(message);
            DataInputStream dis = new DataInputStream(bais);
            // Header, big-endian as DataInputStream reads it: unsigned 16-bit length, 32-bit
            // serial number, then the command as a length-prefixed string.
            int length = dis.readUnsignedShort();
            int serialNumber = dis.readInt();
            serialNumber = serialNumber & 0xFFFFFFFF;
            // The first packet from a serial number creates and registers its record, firing
            // jniorAdded, before the command is checked.
            JniorInfo jniorInfo = JniorCollection.getJniorInfoBySerialNumber(serialNumber);
            String command = readString(dis);
            InetAddress localAddress = NetworkUtils.getLocalAddressFor(senderAddress);
            jniorInfo.AccessibleFromLocalMachine = null != localAddress;
            jniorInfo.LastAnnounced = new Date();
            System.out.println("command: " + command);
            try {
                if (BeaconMessage.I_AM_JNIOR.equalsIgnoreCase(command)) {
                    // The length field counts the serial, the command's 2-byte prefix, the command
                    // and the payload: length 60 with a 10-character command leaves 60 - 4 - 10 -
                    // 2 = 44 bytes, and a length below 16 there gives a negative size that the
                    // inner catch logs.
                    byte[] announcementBytes = new byte[length - 4 - command.length() - 2];
                    dis.read(announcementBytes);
                    processAnnouncement(announcementBytes, jniorInfo);
                    jniorInfo.Status = JniorInfo.ALIVE;
                    fireUnitUpdated(jniorInfo);
                } else if (BeaconMessage.ALL_INFO.equalsIgnoreCase(command)) {
                    byte[] announcementBytes = new byte[length - 4 - command.length() - 2];
                    dis.read(announcementBytes);
                    // On a parse failure nothing is woken, so a thread in waitForInfo waits out
                    // its 5-second timeout, and the address check is skipped.
                    if (null == processAllInfo(announcementBytes, jniorInfo)) {
                        return;
                    }
                    // Wakes threads waiting on any unit's record, since the lock is shared by all
                    // records.
                    jniorInfo.notifyInfo();
                    String senderAddressString = senderAddress.getHostAddress();
                    // Listeners hear of an all-info reply only when it brings a new sender
                    // address; the other fields change without notice.
                    if (!senderAddressString.equals(jniorInfo.IpAddress)) {
                        jniorInfo.IpAddress = senderAddressString;
                        fireUnitUpdated(jniorInfo);
                    }
                } else if (BeaconMessage.DEATH.equalsIgnoreCase(command)) {
                    jniorInfo.Status = JniorInfo.REBOOTING;
                    fireUnitUpdated(jniorInfo);
                } else {
                    System.out.println("");
                }
            } catch (Exception ex) {
                String stacktrace = ExceptionUtils.getStackTrace(ex);
                Beacon.LOGGER.severe(stacktrace);
            }
        } catch (IOException ex) {
            String stacktrace = ExceptionUtils.getStackTrace(ex);
            Beacon.LOGGER.severe(stacktrace);
        }

    }

    /**
     * Logs a hex dump, then starts one send thread per collected address and returns without
     * waiting for replies.
     */
    public void broadcastCommand(final BeaconCommand beaconCommand) {
        try {
            Beacon.LOGGER.info(String.format("broadcasting %s\r\n%s",beaconCommand.getClass().getName(),
                                             HexUtils.hexDump(beaconCommand.getBytes(), 0,beaconCommand.getBytes().length)));
            for (InetAddress broadcastAddress : _broadcastAddresses) {
                send(broadcastAddress, _port, beaconCommand);
            }
        } catch (SocketException ex) {
            String stacktrace = ExceptionUtils.getStackTrace(ex);
            Beacon.LOGGER.severe(stacktrace);
        }
    }

    private void send(final InetAddress ipAddress, final int port,
                      final BeaconCommand beaconCommand)
    throws SocketException {
        if (null == ipAddress) {
            return;
        }
        Thread threadSend = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] beaconMessageBytes = beaconCommand.getBytes();
                DatagramPacket packet = new DatagramPacket(beaconMessageBytes,
                    beaconMessageBytes.length, ipAddress, port);
                try {
                    // A fresh socket on an ephemeral port per send, so replies to that port are
                    // read here, not by the server on 4444; try-with-resources closes it when the
                    // loop ends.
                    try (DatagramSocket socket = new DatagramSocket()) {
                        socket.send(packet);
                        LOGGER.info(String.format("sending %s to %s",
                                                  beaconCommand.getClass().getName(), ipAddress));
                        // 250 ms for the first reply, then 10 ms after each: replies at 100 ms and
                        // 105 ms are both read, while one arriving 30 ms after the last ends the
                        // loop.
                        socket.setSoTimeout(250);
                        // Read replies until the socket times out.
                        while (true) {
                            packet = new DatagramPacket(new byte[1024], 1024);
                            socket.receive(packet);
                            socket.setSoTimeout(10);
                            processMessage(_udpServer, packet);
                        }
                    }
                } catch (SocketTimeoutException ex) {
                } catch (Exception ex) {
                    Exception ex2 = new IOException("error sending " + beaconCommand.getClass().getName() +
                                                    " to " + ipAddress, ex);

                    String stacktrace = ExceptionUtils.getStackTrace(ex2);
                    Beacon.LOGGER.severe(stacktrace);
                }
            }
        });
        threadSend.start();
    }

    /**
     * Reads an unsigned 2-byte length and a byte array of that size, decoded with the platform
     * default charset; length 0 gives an empty string.
     */
    public static String readString(DataInputStream dis)
    throws IOException {
        int length = dis.readUnsignedShort();
        byte[] stringBytes = new byte[length];
        dis.read(stringBytes);
        return new String(stringBytes);
    }

    /**
     * Reads the fields in fixed order, then up to three optional trailing ones; on failure it logs
     * and returns null, keeping the fields already set.
     */
    private JniorInfo processAnnouncement(byte[] announcementBytes, JniorInfo jniorInfo) {
        System.out.println(HexUtils.hexDump(announcementBytes, 0, announcementBytes.length));
        String dateString = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(announcementBytes);
            DataInputStream dis = new DataInputStream(bais);
            jniorInfo.AutoAnnounce = dis.readBoolean();
            jniorInfo.IpAddress = readString(dis);
            jniorInfo.SubnetMask = readString(dis);
            jniorInfo.Hostname = readString(dis);
            jniorInfo.PhysicalAddress = readString(dis);
            // A malformed version string throws here, so the remaining fields stay unread.
            jniorInfo.OsVersion = Version.parse(readString(dis));


            jniorInfo.ProtocolPort = dis.readUnsignedShort();
            dateString = readString(dis);
            // Replace time zone abbreviations unknown to Date.parse with numeric offsets.
            dateString = dateString.replace("IDLW", "-1200");
            // Order matters: AWST is replaced before WST, which would otherwise turn "AWST" into
            // "A-1100".
            dateString = dateString.replace("AWST", "+0800").replace("WST", "-1100");
            dateString = dateString.replace("AKST", "-0900");
            dateString = dateString
                .replace("MAT", "-0200");
            dateString = dateString
                .replace("CEST", "+0200");
            dateString = dateString.replace("EEST", "+0300").replace("AFT", "+0430");
            dateString = dateString.replace("ALMT", "+0600").replace("CIT", "+0630");
            dateString = dateString.replace("KST", "+0900");
            dateString = dateString.replace("JST", "+0900").replace("KST", "+0900");
            dateString = dateString.replace("ACST", "+0930");
            dateString = dateString.replace("AEST", "+1000");
            dateString = dateString.replace("LHT", "+1030").replace("NIT", "+1130");
            dateString = dateString.replace("NZT", "+1200");
            // Date.parse gives milliseconds since the epoch and throws IllegalArgumentException on
            // text it cannot read, which the catch reports with the date string.
            jniorInfo.BootTime = new Date(Date.parse(dateString));

            // Trailing fields are read only while bytes remain, so a payload ending after the boot
            // time parses; this first byte is read only to step past it.
            if (0 != dis.available()) {
                boolean mdnsReregistered = dis.readBoolean();
            }
            if (0 != dis.available()) {
                jniorInfo.AttentionInfo = dis.readByte();
            }
            if (0 != dis.available()) {
                long utcDate = dis.readLong();
                jniorInfo.CurrentTime = new Date(utcDate);
            }
            return jniorInfo;
        } catch (Exception ex) {
            // dateString is still null in this message when the failure came before the boot time
            // was read.
            Exception ex3 = new Exception("Could not parse " + dateString, ex);
            ex3.printStackTrace();
            Exception ex2 = new Exception(jniorInfo.SerialNumber + " error", ex);
            String stacktrace = ExceptionUtils.getStackTrace(ex2);
            Beacon.LOGGER.severe(stacktrace);
            return null;
        }
    }

    /**
     * Same scheme as processAnnouncement: fixed-order fields, the nonce only if bytes remain, and
     * null after logging on failure.
     */
    private JniorInfo processAllInfo(byte[] announcementBytes, JniorInfo jniorInfo) {
        System.out.println(HexUtils.hexDump(announcementBytes, 0, announcementBytes.length));
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(announcementBytes);
            DataInputStream dis = new DataInputStream(bais);
            jniorInfo.Gateway = readString(dis);
            jniorInfo.PrimaryDns = readString(dis);
            jniorInfo.SecondaryDns = readString(dis);
            jniorInfo.DnsTimeout = dis.readInt();
            jniorInfo.DhcpServer = readString(dis);
            jniorInfo.DomainName = readString(dis);
            jniorInfo.Timezone = readString(dis);
            jniorInfo.DhcpEnabled = dis.readBoolean();
            if (0 < dis.available()) {
                jniorInfo.Nonce = readString(dis);
            }
            jniorInfo.LastAnnounced = new Date();
            return jniorInfo;
        } catch (Exception ex) {
            Exception ex2 = new Exception(jniorInfo.SerialNumber + " error", ex);
            String stacktrace = ExceptionUtils.getStackTrace(ex2);
            Beacon.LOGGER.severe(stacktrace);
            return null;
        }
    }

    /**
     * Runs each listener on the calling thread, the server's or a send thread's.
     */
    private void fireUnitUpdated(JniorInfo jniorInfo) {
        for (BeaconListener beaconListener : _beaconListeners) {
            beaconListener.unitUpdated(jniorInfo);
        }
    }
}
