/*
 * Sends binary commands to a device over the inherited TCP connection and reads its framed
 * replies. Each outgoing payload gets a 5-byte header from getSendBytes and is written by send
 * under the output stream's lock. The public methods build login, monitor-request and output
 * open/close payloads. runReceiverThread starts a thread that keeps calling getMessage while
 * connected. It passes login replies (payload byte 0x7D) to the authentication notifier and every
 * other frame to the message listeners. getMessage also writes a single 0x06 byte once 60 seconds
 * have passed since _lastAckTimeMs, and connected() resets that timer.
 */
package com.lanlarex.protocols.jalvovo;

import com.lanlarex.protocols.JniorConnection;
import com.lanlarex.protocols.events.AuthenticationFailedEvent;
import com.lanlarex.protocols.events.AuthenticationSuccessEvent;
import com.lanlarex.protocols.events.JalvoVoMessageListener;
import com.lanlarex.protocols.events.JalvoVoMessageNotifier;
import com.lanlarex.protocols.events.JalvoVoMessageReceivedEvent;
import com.lanlarex.janoslib.utils.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JalvoVoClient extends JniorConnection {

    /**
     * Used by the single-argument constructor.
     */
    private static final int DEFAULT_PORT = 9200;
    private static final byte REQUEST_MESSAGE = 0x05;
    private static final byte COMMAND_MESSAGE = 0x0a;
    private static final byte LOGIN_REQUEST_MESSAGE = 0x7e;
    /**
     * Option codes written as a 2-byte big-endian short right after REQUEST_MESSAGE by
     * sendRequestPacket.
     */
    private static final short REQUEST_MONITOR_MESSAGE_REQUEST = 0x01;
    private static final short REQUEST_DISABLE_MONITOR_PACKET = 0x04;

    /**
     * Time of the last 0x06 byte sent. connected() and getMessage set it, and getMessage compares
     * it against a 60000 ms period.
     */
    private long _lastAckTimeMs;

    /**
     * Receives every incoming frame except login replies.
     */
    protected final JalvoVoMessageNotifier _messageNotifier = new JalvoVoMessageNotifier();

    public JalvoVoClient(String hostAddress) {
        super(hostAddress, DEFAULT_PORT);
    }

    public JalvoVoClient(String hostAddress, int port) {
        super(hostAddress, port);
    }

    public void addMessageListener(JalvoVoMessageListener listener) {
        _messageNotifier.addEventListener(listener);
    }

    public void removeMessageListener(JalvoVoMessageListener listener) {
        _messageNotifier.removeEventListener(listener);
    }

    @Override
    protected void connected() throws Exception {
        // Starting the timer here means the first 0x06 goes out no sooner than a minute after
        // connecting, not on the first read.
        _lastAckTimeMs = System.currentTimeMillis();
    }

    /**
     * Payload is 0x7e, one length byte, the username bytes, one length byte, then the password
     * bytes, encoded in the platform default charset. For "ab" and "xyz" that is 3 + 2 + 3 = 8
     * bytes. Each length keeps only its low 8 bits.
     */
    public void login(String username, String password) {
        byte[] usernameBytes = username.getBytes();
        byte[] passwordBytes = password.getBytes();
        // The 3 counts the type byte plus the two length bytes.
        ByteBuffer dbuf = ByteBuffer.allocate(3 + usernameBytes.length + passwordBytes.length);
        dbuf.put(LOGIN_REQUEST_MESSAGE);
        dbuf.put((byte) usernameBytes.length);
        dbuf.put(usernameBytes);
        dbuf.put((byte) passwordBytes.length);
        dbuf.put(passwordBytes);
        byte[] commandBytes = dbuf.array();
        sendCommand(commandBytes);
    }

    public void disableMonitorPacket() {
        sendRequestPacket(REQUEST_DISABLE_MONITOR_PACKET, 0);
    }

    public void scheduleMonitorPacket(int interval) {
        sendRequestPacket(REQUEST_MONITOR_MESSAGE_REQUEST, interval);
    }

    /**
     * Seven bytes: the type byte, the 2-byte option, and the 4-byte big-endian interval
     * (ByteBuffer's default order). disableMonitorPacket passes an interval of 0.
     */
    private void sendRequestPacket(short option, int interval) {
        ByteBuffer dbuf = ByteBuffer.allocate(7);
        dbuf.put(REQUEST_MESSAGE);
        dbuf.putShort(option);
        dbuf.putInt(interval);
        sendCommand(dbuf.array());
    }

    /**
     * Four-byte payload: command 0x0a, action 0x01 (openOutput uses 0x02), 0x00, then the low byte
     * of the channel.
     */
    public void closeOutput(int channel) {
        byte[] commandBytes = {
            COMMAND_MESSAGE, 0x01, 0x00, (byte) channel
        };
        sendCommand(commandBytes);
    }

    public void closeOutputs(int[] channels) {
        // Each 4-byte command becomes 9 bytes once framed (5 header + 4), so three channels need
        // 27 bytes, all sent in one write.
        final ByteBuffer sendBytesByteBuffer = ByteBuffer.allocate(9 * channels.length);
        for (int channel : channels) {
            //Create the close output command messages
            byte[] commandBytes = {
                COMMAND_MESSAGE, 0x01, 0x00, (byte) channel
            };

            //append the framed command to the batch sent below
            sendBytesByteBuffer.put(getSendBytes(commandBytes));
        }
        send(sendBytesByteBuffer.array());
    }

    public void openOutput(int channel) {
        byte[] commandBytes = {
            COMMAND_MESSAGE, 0x02, 0x00, (byte) channel
        };
        send(getSendBytes(commandBytes));
    }

    /**
     * Header is 0x01, the payload length as a 2-byte short, then 0xFFFF. A close of channel 3
     * becomes 01 00 04 FF FF 0A 01 00 03.
     */
    private byte[] getSendBytes(byte[] commandBytes) {
        final int UNKNOWN_FIELD_1 = 0x01;
        final int UNKNOWN_FIELD_2 = 0xFFFF;
        //ByteBuffer used to compose the network byte array
        ByteBuffer dbuf = ByteBuffer.allocate(5 + commandBytes.length);
        dbuf.put((byte) UNKNOWN_FIELD_1);
        dbuf.putShort((short) commandBytes.length);
        dbuf.putShort((short) UNKNOWN_FIELD_2);
        dbuf.put(commandBytes);
        return dbuf.array();
    }

    public void sendCommand(byte[] commandBytes) {
        send(getSendBytes(commandBytes));
    }

    /**
     * Locking on _outputStream stops frames from different threads interleaving, including the
     * receiver thread's 0x06 byte. An IOException is logged but not rethrown, so callers never see
     * a failed write.
     */
    private void send(byte[] outputBytes) {

        synchronized (_outputStream) {

            try {
                _outputStream.write(outputBytes);
                _outputStream.flush();
            } catch (IOException ex) {
                Logger.getLogger(JalvoVoClient.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    @Override
    public void runReceiverThread() {

        // Used only by the thread started below.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss.SSS");

        new Thread(() -> {

            while (isConnected()) {
                try {
                    byte[] messageBytes = getMessage();
                    // An empty array means the 60-second read timed out. Looping re-checks the
                    // connection and lets getMessage send the next 0x06.
                    if (0 == messageBytes.length) {
                        continue;
                    }
                    System.out.println(String.format("<-- %s: %s", simpleDateFormat.format(new Date()), HexUtils.hexDump(messageBytes)));

                    // Index 5 is the first payload byte, because getMessage returns the 5-byte
                    // header as well.
                    int command = messageBytes[5] & 0xFF;
                    System.out.println("command = " + command);
                    switch (command) {
                        case 0x7D: {
                            int authLevel = messageBytes[6] & 0xFF;
                            // 0xFF in byte 6 means the login failed. Any other value fires success
                            // with both flags set to true.
                            if (0xFF == authLevel) {
                                _authenticationNotifier.fireAuthenticaionFailed(new AuthenticationFailedEvent(this, ""));
                            } else {
                                _authenticationNotifier.fireAuthenticaionSuccess(new AuthenticationSuccessEvent(this, true, true));
                            }
                            break;
                        }
                        default:
                            _messageNotifier.fireMessageReceived(new JalvoVoMessageReceivedEvent(this, messageBytes));
                    }
                } catch (Exception ex) {
                    // Any read failure, including the RuntimeException from getMessage, is printed
                    // and the connection is closed. Errors from close are ignored.
                    ex.printStackTrace();
                    try {
                        close();
                    } catch (Exception e) {
                    }
                }
            }
        }).start();
    }

    @Override
    protected byte[] getMessage() {
        try {

            System.out.println(System.currentTimeMillis() + ", _lastAckTimeMs: " + _lastAckTimeMs);
            // Keepalive: with _lastAckTimeMs at 1000, the first call at 61000 or later writes 0x06
            // and moves the timer.
            if (System.currentTimeMillis() >= _lastAckTimeMs + 60000) {
                send(new byte[]{0x06});
                _lastAckTimeMs = System.currentTimeMillis();
            }

            // The 60-second timeout matches the keepalive period, so a silent link still returns
            // here about once a minute.
            _socket.setSoTimeout(60000);
            System.out.println("timeout: " + _socket.getSoTimeout());
            try {
                // Discards bytes until the 0x01 frame marker, sleeping 10 ms after each other
                // byte. A timeout while waiting yields an empty array.
                while (1 != _dataInputStream.readByte()) {
                    Thread.sleep(10);
                }
            } catch (SocketTimeoutException ex) {
                return new byte[0];
            }

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // Rebuilds the frame with its marker so indexes match the header layout used when
            // sending.
            dataOutputStream.write(0x01);

            //Read the message length
            int length = _dataInputStream.readShort();
            dataOutputStream.writeShort(length);

            //Read CRC 
            int crc = _dataInputStream.readShort();
            dataOutputStream.writeShort(crc);

            //Read Payload
            byte[] messageBytes = _dataInputStream.readNBytes(length);
            dataOutputStream.write(messageBytes);

            return byteArrayOutputStream.toByteArray();

        } catch (Exception ex) {
            // Read errors on an open socket are rethrown for the receiver loop to handle. Once the
            // socket is closed, null is returned instead.
            if (!_socket.isClosed()) {
                throw new RuntimeException("Unable to read message", ex);
            } else {
                return null;
            }
        }
    }

}
