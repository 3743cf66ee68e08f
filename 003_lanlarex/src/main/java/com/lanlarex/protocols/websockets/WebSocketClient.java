/*
 * Carries the base JmpProtocolClient's messages over a WebSocket. After the socket connects,
 * connected() sends an HTTP upgrade request and reads the response head before the base class's
 * own connected handling runs. getMessage() reads one frame at a time and returns the payload of
 * text frames only. send() wraps each outgoing message in a single masked text frame built in a
 * reusable per-instance buffer. Writes from every instance are serialized on one static lock.
 */
package com.lanlarex.protocols.websockets;

import com.lanlarex.protocols.jmpprotocol.Credentials;
import com.lanlarex.protocols.jmpprotocol.JmpProtocolClient;
import com.lanlarex.janoslib.net.websocket.messages.JniorMessage;
import com.lanlarex.janoslib.net.websocket.messages.Login;
import com.lanlarex.janoslib.utils.NetworkUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;

public class WebSocketClient extends JmpProtocolClient {
    /**
     * Static, so frame writes from all WebSocketClient instances in the process take turns, not
     * just writes on one connection.
     */
    private static final Object WRITE_LOCK = new Object();
    private static final int DEFAULT_PORT = 80;
    
    /**
     * Reused for every outgoing frame. It is replaced by a larger array when a message plus the
     * 14-byte maximum header does not fit, and it never shrinks.
     */
    private byte[] _writeBuffer = new byte[4096];
    
    public WebSocketClient(String hostString) {
        this(hostString, DEFAULT_PORT);
    }
    
    public WebSocketClient(String hostString, int port) {
        super(hostString, port);
    }
    
    @Override
    protected void connected() throws Exception {
        // The base class proceeds only on a socket the server has agreed to upgrade. A failed
        // upgrade throws, and super.connected() is then skipped.
        doUpgrade();
        super.connected();
    }
    
    private void doUpgrade() {
        try {
            String getRequest = "GET / HTTP/1.1\r\n"
                    + "Upgrade: WebSocket\r\n"
                    + "Connection: Upgrade\r\n"
                    + "Sec-WebSocket-Version: 13\r\n"
                    + "Sec-WebSocket-Key: ZTUxNjYwYTYtOTk1OS00Mw==\r\n"
                    + "Host: "+super.getHostAddress()+"\r\n"
                    + "Origin: ws://"+super.getHostAddress()+"\r\n"
                    + "\r\n";
            
            byte[] getRequestBytes = getRequest.getBytes();
            _outputStream.write(getRequestBytes);
            _outputStream.flush();
            
            // The upgrade response is read up to the blank line that ends its headers. Anything
            // arriving after it stays in the stream.
            String upgradeResponse = NetworkUtils.readHttpHead(_dataInputStream);
            System.out.println(upgradeResponse);
            
            // The status line is split on spaces, so index 1 is the status code and index 2 is
            // only the first word of the reason phrase.
            String[] responseParts = upgradeResponse.split(" ");
            
            //any status code of 400 or above is an error
            if ( 0 >= "400".compareTo(responseParts[1]) ) {
                throw new IOException("error upgrading connection for "+super.getHostAddress()+": "+responseParts[2]);
            }
        }
        catch (IOException ex) {
            // Any I/O failure, including the status error above, leaves connected() as an
            // unchecked RuntimeException.
            throw new RuntimeException("error requesting connection upgrade for "+super.getHostAddress(), ex);
        }
    }

    @Override
    protected byte[] getMessage() {
        //get the data off the wire
        try {
            
            // Reads exactly one frame. No frame within the read timeout, or any frame that is not
            // text, returns null, so callers must handle null.
            WebSocketFrame webSocketFrame = WebSocketFrame.getFrame(_dataInputStream);
            if ( null == webSocketFrame || !webSocketFrame.isTextFrame() ) {
                return null;
            }
            
            // Only the first getLength() bytes of the frame buffer form the message. Decoding and
            // re-encoding both use the platform default charset.
            String message = new String(webSocketFrame.getBytes(), 0, webSocketFrame.getLength());
            
            return message.getBytes();
        }
        catch (IOException ex) {
            throw new RuntimeException("error getting message for "+super.getHostAddress(), ex);
        }
    }

    private void sendPong() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void send(JniorMessage jniorMessage) throws IOException {
        // A Login message's username and password are stored in the inherited _credentials before
        // the frame is written, so they are recorded even when the write fails.
        if ( jniorMessage instanceof Login ) {
            Login loginMessage = (Login)jniorMessage;
            this._credentials = new Credentials(loginMessage.getUsername(), loginMessage.getPassword());
        }
        
        synchronized ( WRITE_LOCK ) {
            try {
                String jniorMessageString = jniorMessage.toString();
                System.out.println(String.format("%s: --> %s", getClientString(), jniorMessageString));
                byte[] messageBytes = jniorMessageString.getBytes(StandardCharsets.UTF_8);
                int length = messageBytes.length;
                
                //allocate a new buffer if necessary
                if ( _writeBuffer.length < length+14 ) _writeBuffer = new byte[length+14];
                
                int pos = 0;
                // 0x81 sets the FIN bit and text opcode 1, so each message goes out as one
                // complete text frame.
                _writeBuffer[pos++] = (byte)0x81;
                // The payload length uses the WebSocket encoding. Up to 125 fits in the second
                // byte. Below 65536, 126 is followed by a 16-bit big-endian length; 300 gives 126,
                // 0x01, 0x2C. Anything larger uses 127 followed by a 64-bit length.
                if ( 125 >= length ) {
                    _writeBuffer[pos++] = (byte)length;
                }
                else if ( 0x10000 > length ) {
                    _writeBuffer[pos++] = (byte)126;
                    _writeBuffer[pos++] = (byte)((length >> 8) & 0xFF);
                    _writeBuffer[pos++] = (byte)(length & 0xFF);
                }
                else {
                    _writeBuffer[pos++] = (byte)127;
                    for ( int s = 56; s >= 0; s -= 8 ) {
                        _writeBuffer[pos++] = (byte)((((long)length) >> s) & 0xFF);
                    }
                }

                //add mask bit to length byte
                _writeBuffer[1] |= 0x80;

                //set mask bytes
                byte[] maskingBuffer = new byte[4];
                // A fresh mask key is drawn for each frame. The mask bit was already ORed into
                // byte 1, as client frames are sent masked.
                for ( int j = 0; j < 4; j++ ) {
                    maskingBuffer[j] = (byte)(new Random().nextInt(255));
                }

                //write masking bytes to buffer
                System.arraycopy(maskingBuffer, 0, _writeBuffer, pos, 4);

                // pos now points past the mask key: 6 for a short length, 8 or 14 for an extended one.
                pos+=4;
                for ( int i = 0; i < length; i++ ) {
                    try {
                    // Each payload byte is XORed with mask byte i%4 and written after the header,
                    // starting at pos.
                    _writeBuffer[i+pos] = (byte)(messageBytes[i] ^ maskingBuffer[i%4]);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Header and masked payload go out in one write. A 300-byte message gives 8 + 300
                // = 308 bytes on the wire.
                _outputStream.write(_writeBuffer, 0, length+pos);
                _outputStream.flush();

            }
            catch (Exception ex) {
                // On failure the connection is closed and an IOException is raised.
                ex.printStackTrace();
                // The connection is closed before rethrowing. If close also fails, the IOException
                // still wraps the original send error.
                try {
                    super.close();
                }
                catch (Exception ex1) {
                    throw new IOException(ex);
                }
                throw new IOException(ex);
            }
      }//end synchronized
    }//end send
    
}
