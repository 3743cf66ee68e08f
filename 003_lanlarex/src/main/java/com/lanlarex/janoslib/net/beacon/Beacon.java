/*
 * Finds devices on the local IPv4 networks over UDP port 4444 and keeps their records in
 * JniorCollection up to date. start() opens one UdpServer per IPv4 interface address with this
 * object as their listener. broadcastCommand() and sendCommand() send commands from short-lived
 * sockets and read the replies on a background thread. Replies from both paths go through
 * processMessage(), which parses the header, serial number and command name, drops repeats from
 * the same sender, finds or creates the device record, lets the matching BeaconMessage parse the
 * body and then notifies BeaconListeners. The per-sender last-message table is shared by those
 * threads, and each query-all send clears it.
 */
package com.lanlarex.janoslib.net.beacon;

import com.lanlarex.janoslib.net.IClient;
import com.lanlarex.janoslib.net.UdpConnectionListener;
import com.lanlarex.janoslib.net.UdpServer;
import com.lanlarex.janoslib.net.beacon.commands.BeaconCommand;
import com.lanlarex.janoslib.net.beacon.commands.QueryAllCommand;
import com.lanlarex.janoslib.net.beacon.commands.QueryCommand;
import com.lanlarex.janoslib.net.beacon.messages.BeaconMessage;
import com.lanlarex.janoslib.net.beacon.messages.DeathBeaconMessage;
import com.lanlarex.janoslib.net.beacon.messages.UnknownBeaconMessage;
import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.janoslib.utils.HexUtils;
import com.lanlarex.janoslib.utils.NetworkUtils;
import com.lanlarex.supporter.NotificationCollection;
import com.lanlarex.supporter.RollingLog;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

/**
 * The Beacon is a singleton which is accessible as Beacon.getInstance()
 * <p>
 * The Beacon listens for udp packets on port 4444 to determine what is on the
 * network.
 */
public class Beacon implements UdpConnectionListener {

    /**
     * Event logger; DATA_LOGGER below gets the hex dumps of received packets and the sizes of sent
     * ones.
     */
    public static final Logger LOGGER = RollingLog.getLogger("Beacon");
    public static final Logger DATA_LOGGER = RollingLog.getLogger("BeaconData");
    public static final int PORT = 4444;
    private final ArrayList<UdpServer> _udpServers = new ArrayList<UdpServer>();
    private final BeaconServerNotifier _beaconServerNotifier = new BeaconServerNotifier();
    private final BeaconNotifier _beaconNotifier = new BeaconNotifier();
    /**
     * Replaced as a whole by start() and updateBeaconInterfaces(), never changed in place, so a
     * loop already running over it keeps the list it started with.
     */
    private ArrayList<BeaconNetworkInterface> _beaconInterfaces = new ArrayList<BeaconNetworkInterface>();
    /**
     * Maps each sender to the hash of the last datagram it sent, so processMessage can drop an
     * exact repeat; a query-all send clears it so that fresh replies are processed again.
     */
    private final Hashtable<InetAddress, Long> _lastMessageReceived = new Hashtable<>();
    /**
     * Created eagerly when the class loads, so getInstance() needs no locking.
     */
    private static final Beacon Intance = new Beacon();

    public static Beacon getInstance() {
        return Intance;
    }

    private Beacon() {
    }

    /**
     * Pauses one second after enumerating the interfaces, then starts a server on PORT for each
     * IPv4 address and ignores IPv6 addresses. If one server fails to start, an error notification
     * is added and the remaining addresses are still tried; any other exception is logged and ends
     * the setup. A second call adds another set of servers to the list.
     */
    public void start() {
        // create a udp server for each of the IPv4 address on this machine use
        // port 4444 the beacon port
        try {

            _beaconInterfaces = BeaconNetworkInterface.getBeaconInterfaces();
            Thread.sleep(1000);
            for (BeaconNetworkInterface beaconInterface : _beaconInterfaces) {
                NetworkInterface networkInterface = beaconInterface.getNetworkInterface();
                for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                    InetAddress inetAddress = interfaceAddress.getAddress();
                    if (inetAddress instanceof Inet4Address) {
                        // create a udp server for this interface address
                        UdpServer udpServer = new UdpServer(inetAddress, PORT);
                        _udpServers.add(udpServer);
                        // The logger and listener are attached before the server is started.
                        udpServer.setLog(Beacon.LOGGER);
                        udpServer.setListener(this);
                        try {
                            udpServer.start();
                        } catch (Exception ex) {
                            NotificationCollection.addError("Error starting beacon server", ex);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
    }

    public void addBeaconServerListener(BeaconServerListener beaconServerListener) {
        _beaconServerNotifier.add(beaconServerListener);
    }

    public void addBeaconListener(BeaconListener beaconListener) {
        _beaconNotifier.add(beaconListener);
    }

    public BeaconNotifier getBeaconNotifier() {
        return _beaconNotifier;
    }

    public void removeBeaconListener(BeaconListener beaconListener) {
        _beaconNotifier.remove(beaconListener);
    }

    /**
     * Records keyed by sender address; a message from an address found here takes the record out
     * and gives it the message's serial number, instead of looking the record up by serial.
     */
    private final Hashtable<InetAddress, JniorInfo> _queriedJniors = new Hashtable<>();

    @Override
    public void serverListening() {
        // Fires server-ready to the BeaconServerListeners each time this callback runs.
        LOGGER.info(String.format("Listening for clients on udp port %d", PORT));
        _beaconServerNotifier.fireServerReady();
    }

    @Override
    /**
     * this is the data received from one of the JNIOR or other systems on the
     * local network in respond to our query
     */
    public void processMessage(IClient client, DatagramSocket datagramSocket, DatagramPacket datagramPacket) {
        InetAddress senderAddress = datagramPacket.getAddress();
        //create a copy of the data received because the packet will be reused when another one is received
        byte[] message = Arrays.copyOf(datagramPacket.getData(), datagramPacket.getLength());
        LOGGER.info(String.format("%s: recv %d bytes on %s", senderAddress.getHostAddress(), datagramPacket.getLength(), datagramSocket.getLocalSocketAddress()));
        DATA_LOGGER.info(String.format("recv %d bytes from %s on %s\n%s", datagramPacket.getLength(), senderAddress.getHostAddress(), datagramSocket, HexUtils.hexDump(message, 0, message.length)));
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(message);
            DataInputStream dis = new DataInputStream(bais);
            // skip the unsigned short packet header
            dis.readUnsignedShort();
            int serialNumber = 0xFFFFFFFF & dis.readInt();
            String command = readString(dis);
            // A serial number of -1 marks a request rather than a device report; only "get_jniors"
            // (in any case) is answered, and every other command with this serial is dropped
            // before the duplicate check and the record lookup.
            if (-1 == (serialNumber)) {
                if (command.equalsIgnoreCase("get_jniors")) {
                    // convert the JniorInfos to JSON and return the JSON String
                    JSONArray jsonResponseArray = new JSONArray();
                    for (JniorInfo jniorInfo : JniorCollection.getJniors()) {
                        jsonResponseArray.put(jniorInfo.toJSON());
                    }
                    // Pretty-printed with an indent of two spaces; getBytes() below encodes with
                    // the platform default charset.
                    String jsonDumpString = jsonResponseArray.toString(2);
                    System.out.println("jsonDump = " + jsonDumpString);
                    byte[] jsonDumpBytes = jsonDumpString.getBytes();
                    // send back the whole JSON as one datagram packet
                    InetAddress inetAddress = datagramPacket.getAddress();
                    int remotePort = datagramPacket.getPort();
                    DatagramPacket responsePacket = new DatagramPacket(jsonDumpBytes, jsonDumpBytes.length, inetAddress, remotePort);
                    // The reply goes out from a new socket on an ephemeral port, not from the
                    // socket the request came in on, and try-with-resources closes it after the
                    // single send.
                    try (DatagramSocket udpSocket = new DatagramSocket()) {
                        udpSocket.send(responsePacket);
                    }
                }
                return;
            }
            // skip the packet if it matches the last one received from this sender
            long MessageHash = ((long) Arrays.hashCode(message)) & 0xFFFFFFFF;
            // Holding the lock makes the check and the put one step for concurrent receiving
            // threads.
            synchronized (_lastMessageReceived) {
                if (_lastMessageReceived.containsKey(senderAddress)) {
                    final long lastMessageHash = _lastMessageReceived.get(senderAddress);
                    if (MessageHash == lastMessageHash) {
                        LOGGER.info(String.format("%s: already processed %d bytes", senderAddress.getHostAddress(), datagramPacket.getLength()));
                        return;
                    }
                }
                _lastMessageReceived.put(senderAddress, MessageHash);
            }

            // find the JniorInfo based on hardware serial number
            JniorInfo jniorInfo = null;
            if (_queriedJniors.containsKey(senderAddress)) {
                jniorInfo = _queriedJniors.remove(senderAddress);
                jniorInfo.setSerialNumber(serialNumber);
            } else {
                // Creates the record the first time a serial is seen; for a serial of 0 or less
                // this yields null and the message goes no further than the catch below.
                jniorInfo = JniorCollection.getJniorInfoBySerialNumber(serialNumber);
            }
            jniorInfo.setActive();
            // A null local address means no local address reaches the sender, which sets
            // AccessibleFromLocalMachine to false.
            InetAddress localAddress = NetworkUtils.getLocalAddressFor(senderAddress);
            jniorInfo.setReceivingIPAddress(localAddress);
            jniorInfo.AccessibleFromLocalMachine = (null != localAddress);
            jniorInfo.LastAnnounced = new Date();
            // The record is already marked active and timestamped at this point, even when the
            // command turns out to be unknown.
            BeaconMessage beaconMessage = BeaconMessageFactory.getBeaconMessage(command, serialNumber);
            // the BeaconMessage will process the message if it understands the command
            if (!(beaconMessage instanceof UnknownBeaconMessage)) {
                beaconMessage.setJniorInfo(jniorInfo);
                // Everything after the command string is the body; on a ByteArrayInputStream,
                // available() is exactly the number of bytes left.
                byte[] messageBytes = new byte[dis.available()];
                dis.readFully(messageBytes);
                beaconMessage.parse(messageBytes);
                // The body is parsed before notifyInfo(), and Status is set before
                // fireUnitUpdated(), so BeaconListeners see both the parsed values and the new
                // status.
                jniorInfo.notifyInfo();
                if (beaconMessage instanceof DeathBeaconMessage) {
                    jniorInfo.Status = JniorInfo.REBOOTING;
                } else {
                    jniorInfo.Status = JniorInfo.ALIVE;
                }
                _beaconNotifier.fireUnitUpdated(jniorInfo);
            } else {
                LOGGER.severe("Uknown beacon message received from " + senderAddress);
            }
        } catch (Exception ex) {
            String stacktrace = ExceptionUtils.getStackTrace(ex);
            LOGGER.severe(stacktrace);
        }
    }

    /**
     * Only the interface list is rebuilt; the servers opened by start() stay as they are, so a
     * newly found interface gets broadcasts but no listening server.
     */
    public void updateBeaconInterfaces() throws SocketException {
        _beaconInterfaces = BeaconNetworkInterface.getBeaconInterfaces();
    }

    public ArrayList<BeaconNetworkInterface> getNetworkInterfaces() {
        return _beaconInterfaces;
    }

    /**
     * A query-all first refreshes the interfaces so adapters added since start() are included.
     * Each IPv4 address sends to its subnet broadcast address from a socket bound to that address
     * on port 0, which fixes the outgoing interface and picks an ephemeral port. Addresses with no
     * broadcast address pass null and sendCommand skips them. A SocketException ends the loop and
     * is reported as an error notification.
     */
    public void broadcastCommand(BeaconCommand beaconCommand) {
        String beaconCommandName = beaconCommand.getClass().getName();
        // update the BeaconInterfaces before a query all broadcast
        try {
            if (beaconCommand instanceof QueryAllCommand) {
                long start = System.currentTimeMillis();
                updateBeaconInterfaces();
                long elapsed = System.currentTimeMillis() - start;
                LOGGER.info(String.format("took %d to update interfaces", elapsed));
            }
            LOGGER.info(String.format("broadcasting %s\r\n%s", beaconCommandName, HexUtils.hexDump(beaconCommand.getBytes(), 0, beaconCommand.getBytes().length)));
            LOGGER.info(String.format("%d beacon interfaces", _beaconInterfaces.size()));
            // create on a UDP broadcast for each interface for the ipv4 addresses on this network interface
            for (BeaconNetworkInterface beaconInterface : _beaconInterfaces) {
                NetworkInterface networkInterface = beaconInterface.getNetworkInterface();
                LOGGER.info(String.format("use %s [%s]", networkInterface.getDisplayName(), networkInterface.getHardwareAddress()));
                for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                    InetAddress inetAddress = interfaceAddress.getAddress();
                    if (inetAddress instanceof Inet4Address) {
                        sendCommand(interfaceAddress.getBroadcast(), PORT, beaconCommand, new InetSocketAddress(interfaceAddress.getAddress(), 0));
                    }
                }
            }
        } catch (SocketException ex) {
            final String message = "Error broadcating " + beaconCommandName;
            NotificationCollection.addError(message, ex);
        }
    }

    /**
     * Sends straight to PORT from an unbound socket.
     */
    public void sendCommand(final InetAddress inetAddress, BeaconCommand beaconCommand) throws SocketException {
        sendCommand(inetAddress, PORT, beaconCommand, null);
    }

    /**
     * Returns at once; the send and the reply collection run on a new thread. A query-all first
     * marks every record inactive and clears the duplicate table, and a query with a positive
     * serial marks that record inactive, creating it if unknown. processMessage sets a record
     * active again when a reply comes in, so after a query-all the inactive records are those that
     * did not answer.
     */
    public void sendCommand(final InetAddress destinationAddress, final int port, BeaconCommand beaconCommand, final InetSocketAddress sendingAddress) throws SocketException {
        if (null == destinationAddress) {
            return;
        }
        // mark the entry as not active until a reply is received
        if (beaconCommand instanceof QueryAllCommand) {
            JniorCollection.clearActive();
            _lastMessageReceived.clear();
        } else if ((beaconCommand instanceof QueryCommand) && (0 < beaconCommand.getSerialNumber())) {
            JniorInfo jniorInfo = JniorCollection.getJniorInfoBySerialNumber(beaconCommand.getSerialNumber());
            jniorInfo.clearActive();
        }
        new Thread(() -> {
            String s = null;
            // A null sendingAddress gives an unbound socket, which send() binds to the wildcard
            // address and an ephemeral port.
            try (DatagramSocket datagramSocket = new DatagramSocket(sendingAddress)) {
                if (null != sendingAddress) {
                    s = String.format("sending %s to %s:%d bound to %s", beaconCommand.getClass().getName(), destinationAddress, port, sendingAddress);
                } else {
                    s = String.format("sending %s to %s:%d", beaconCommand.getClass().getName(), destinationAddress, port);
                }
                LOGGER.info(s);
                byte[] beaconMessageBytes = beaconCommand.getBytes();
                DatagramPacket datagramPacket = new DatagramPacket(beaconMessageBytes, beaconMessageBytes.length, destinationAddress, port);
                datagramSocket.send(datagramPacket);
                DATA_LOGGER.info(String.format("%s: sent %d bytes on %s", sendingAddress, datagramPacket.getLength(), datagramSocket.getLocalSocketAddress()));
                // wait 5 seconds for the first reply
                datagramSocket.setSoTimeout(5000);
                // The loop is left only by an exception, normally a SocketTimeoutException when no
                // reply comes within 5 s, or none within 10 ms of the last one. receive()
                // truncates replies longer than 1024 bytes.
                while (true) {
                    datagramPacket = new DatagramPacket(new byte[1024], 1024);
                    datagramSocket.receive(datagramPacket);
                    // after the first reply use a timeout of 10ms
                    datagramSocket.setSoTimeout(10);
                    // use this method to process the received messages just like when using one of the listening servers - prevents code duplication
                    processMessage(null, datagramSocket, datagramPacket);
                }
            } catch (SocketTimeoutException ex) {
                SocketTimeoutException ex2 = new SocketTimeoutException("error " + s);
                ex2.initCause(ex);
                ExceptionUtils.getStackTrace(ex2);
            } catch (Exception ex) {
                Exception ex1 = new IOException("error " + s, ex);
                String stacktrace = ExceptionUtils.getStackTrace(ex1);
                LOGGER.severe(stacktrace);
            }
        }, "Beacon.sendCommand()").start();
    }

    /**
     * Reads an unsigned short length L (0 to 65535) and then L bytes in one read() call, decoded
     * with the platform default charset; a prefix of 0x0004 consumes the next four bytes.
     */
    public static String readString(DataInputStream dis) throws IOException {
        int length = dis.readUnsignedShort();
        byte[] stringBytes = new byte[length];
        dis.read(stringBytes);
        return new String(stringBytes);
    }
}
