/*
 * Connects to a device through the JniorConnection base class and starts a receiver thread that
 * repeatedly calls getMessage and prints a hex dump of each result while the connection stays
 * open. getMessage blocks until a byte of value 1 arrives, treating read timeouts as harmless, and
 * then returns an empty array. main attaches a console listener that reports each connection
 * event, then calls connect.
 */
package com.lanlarex.protocols.jalvovo;

import com.lanlarex.protocols.JniorConnection;
import com.lanlarex.protocols.events.ConnectionEvent;
import com.lanlarex.protocols.events.ConnectionListener;
import com.lanlarex.janoslib.utils.HexUtils;
import java.net.SocketTimeoutException;

public class JalvoVo extends JniorConnection {

    /**
     * Port used by the single-argument constructor.
     */
    private static final int DEFAULT_PORT = 9200;

    public static void main(String[] args) {
        JalvoVo tester = new JalvoVo("10.0.0.65");
        tester.addConnectionListener(new ConnectionListener() {
            @Override
            public void onConnecting(ConnectionEvent event) {
                System.out.println("connecting...");
            }

            @Override
            public void onConnected(ConnectionEvent event) {
                JniorConnection c = event.getClient();
                System.out.println(String.format("connected to %s:%d", c.getHostAddress(), c.getPort()));

            }

            @Override
            public void onClosed(ConnectionEvent event) {
                JniorConnection c = event.getClient();
                System.out.println(String.format("connection to %s:%d has been closed", c.getHostAddress(), c.getPort()));
            }

            @Override
            public void onError(ConnectionEvent event, Exception ex) {
                JniorConnection c = event.getClient();
                System.out.println(String.format("connection to %s:%d has thrown an exception: %s", c.getHostAddress(), c.getPort(), ex.getMessage()));
            }
        });
        tester.connect();
    }

    public JalvoVo(String host) {
        super(host, DEFAULT_PORT);
    }

    public JalvoVo(String host, int port) {
        super(host, port);
    }

    @Override
    protected void connected() throws Exception {
    }

    @Override
    public void runReceiverThread() {
        Thread t = new Thread(() -> {
            // The loop ends once isConnected() turns false, for example after the close() in the
            // catch below.
            while (isConnected()) {
                try {
                    byte[] message = getMessage();

                    System.out.println(String.format("<-- %s", HexUtils.hexDump(message)));

                } catch (Exception ex) {
                    ex.printStackTrace();
                    try {
                        // Closing on any read error lets the loop end; failures while closing are
                        // ignored.
                        close();
                    } catch (Exception ign) {
                    }
                }
            }
        });
        t.start();
    }

    @Override
    protected byte[] getMessage() {
        try {
            // wait for the start byte
            while (true) {
                byte b;
                try {
                    b = _dataInputStream.readByte();
                } catch (SocketTimeoutException timeout) {
                    // no data within the read timeout; the connection is still usable, keep waiting
                    continue;
                }
                // Bytes other than 1 are skipped, and the 10 ms sleep paces the scan between them.
                if(1 == b){
                    break;
                }
                Thread.sleep(10);
            }

            return new byte[0];

        } catch (Exception ex) {
            // A failure on an already closed socket counts as normal shutdown and yields null; any
            // other failure is rethrown to the receiver thread, which then closes the connection.
            if(!_socket.isClosed()){
                throw new RuntimeException("Unable to read message", ex);
            }
            return null;
        }
    }
}
