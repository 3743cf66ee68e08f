package com.lanlarex.protocols.jmpprotocol;

import com.lanlarex.protocols.JniorConnection;
import com.lanlarex.protocols.events.AuthenticationFailedEvent;
import com.lanlarex.protocols.events.AuthenticationSuccessEvent;
import com.lanlarex.protocols.events.ConnectionEvent;
import com.lanlarex.protocols.events.JmpProtocolMessageListener;
import com.lanlarex.protocols.events.JmpProtocolMessageNotifier;
import com.lanlarex.protocols.events.JmpProtocolMessageReceivedEvent;
import com.lanlarex.protocols.jmpprotocol.consolesession.ConsoleSession;
import com.lanlarex.janoslib.net.websocket.messages.JniorMessage;
import com.lanlarex.janoslib.net.websocket.messages.Login;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * TCP client for the JNIOR JMP protocol.
 * Messages are JSON strings framed as <code>[length,json]</code>.
 * 
 */
public class JmpProtocolClient extends JniorConnection implements AutoCloseable
{    
    /**
     * Port used by the one-argument constructor.
     */
    private final static int DEFAULT_PORT = 9220;
    private final JmpProtocolMessageNotifier _jmpProtcolMessageNotifier = new JmpProtocolMessageNotifier();
    /**
     * Maps the hash of a sent message to the listener for its reply. Each entry serves one reply
     * and is removed once that reply is handled.
     */
    private final HashMap<String, JmpProtocolMessageListener> _metaListeners = new HashMap<>();
    /**
     * Set after the first unauthorized reply, so the default credentials are tried at most once
     * per client.
     */
    private boolean _loginAttempted = false;
    private boolean _isLoggedIn;
    private final Object _consoleSessionLock = new Object();
    private ConsoleSession _consoleSession;
    /**
     * Replaced by setCredentials and by every LoginMessage sent. getConsoleSession hands these to
     * a new console session.
     */
    protected Credentials _credentials = DEFAULT_CREDENTIALS;
    
    /**
     * Constructs a JNIOR JMP protocol client using the specified JNIOR hostAddress and port 9220
     * @param hostAddress address of JNIOR to connect to
     */
    public JmpProtocolClient(final String hostAddress)
    {
        super(hostAddress, DEFAULT_PORT);
    }

    /**
     * Constructs a JNIOR JMP protocol client using the specified JNIOR hostAddress and port
     * @param hostAddress address of JNIOR to connect to
     * @param port JMP port
     */
    public JmpProtocolClient(final String hostAddress, int port)
    {
        super(hostAddress, port);
    }

    /**
     * Adds a JmpProtocolMessageListener to be notified of incoming JNIOR JMP messages
     * @param listener listener to be notified of messages
     */
    public void addMessageListener(final JmpProtocolMessageListener listener)
    {
        _jmpProtcolMessageNotifier.addEventListener(listener);
    }
    
    /**
     * Removes registered JmpProtocolMessageListener
     * @param listener listener to remove
     */
    public void removeMessageListener(final JmpProtocolMessageListener listener)
    {
        _jmpProtcolMessageNotifier.removeEventListener(listener);
    }
    
    /**
     * Use this method to fire off an error event in order to catch it in the connection listener
     * @param connectionEvent {@link ConnectionEvent}
     * @param ex exception to report
     */
    public void fireErrorEvent(ConnectionEvent connectionEvent, Exception ex)
    {
        _connectionNotifier.fireConnectionError(connectionEvent, ex);
    }

    /**
     * Called when the client connects.  Immediately sends an empty message to 
     * trigger the authentication nonce sequence.
     * 
     * @throws Exception 
     */
    @Override
    protected void connected() throws Exception
    {
        // attempt empty login to kick off authentication nonce response when connected.
        send(JniorMessage.Empty);
    }

    /**
     * Sets the credentials for authentication to be used when a nonce is received from the server
     * 
     * @param username Username to be used when challenged for access.
     * @param password Password to be used when challenged for access.
     */
    public void setCredentials(final String username, final String password)
    {
        _credentials = new Credentials(username, password);
    }

    /**
     * Start reading messages.
     */
    @Override
    public void runReceiverThread()
    {        
        // Shared by the receiver and handler threads. Every add and remove happens while
        // synchronized on the list itself.
        final ArrayList<JSONObject> messageJsonObjectQueue = new ArrayList<>();
        
        // Reads frames and queues them, so message handling does not hold up socket reads. The
        // loop ends once isConnected() is false.
        Thread receiverThread = new Thread(() ->
        {
            while (isConnected())
            {
                try
                {
                    byte[] messageBytes = getMessage();

                    // getMessage returns null when the socket was closed or no message came within
                    // the read timeout. Nothing is queued then, and the loop rechecks the
                    // connection.
                    if (null != messageBytes)
                    {
                        String messageJsonString = new String(messageBytes);

                        // this is a debug log
                        System.out.println(String.format("%s: <-- %s", getClientString(), messageJsonString));

                        JSONObject messageJson = new JSONObject(messageJsonString);
                        System.out.println(messageJson.toString());

                        synchronized (messageJsonObjectQueue)
                        {
                            System.out.println(String.format("%s: queue message and notify", getClientString()));

                            messageJsonObjectQueue.add(messageJson);
                            // Wakes the handler thread if it is blocked in wait() on the empty
                            // queue.
                            messageJsonObjectQueue.notify();
                        }
                    }
                }
                catch (Exception ex)
                {
                    // An error is reported only while still connected, so a read that fails
                    // because close() was called stays silent.
                    if (isConnected())
                    {
                        _connectionNotifier.fireConnectionError(new ConnectionEvent(this), ex);
                    }

                    try
                    {
                        // Any read or parse failure drops the whole connection. After a bad frame
                        // the next frame boundary is unknown.
                        close();
                    }
                    catch (Exception closeEx)
                    {
                        // a failed close is ignored
                    }
                }
            }

            // Wakes the handler thread so it sees the closed connection and ends.
            synchronized (messageJsonObjectQueue)
            {
                messageJsonObjectQueue.notifyAll();
            }
        });

        receiverThread.start();

        // Handles queued messages one at a time, in arrival order. This loop ends once
        // isConnected() is false, after the receiver thread wakes it on exit.
        Thread handlerThread = new Thread(() ->
        {
            while (isConnected())
            {
                // process outstanding messages
                if (!messageJsonObjectQueue.isEmpty())
                {
                    try
                    {
                        System.out.println(String.format("%s: process queued message", getClientString()));

                        synchronized (messageJsonObjectQueue)
                        {
                            // Removing index 0 keeps messages in the order they were received.
                            JSONObject messageJson = messageJsonObjectQueue.remove(0);

                            // handle the message
                            handleMessage(messageJson);

                            System.out.println(String.format("%s: %s has been handled", getClientString(), messageJson));
                            // Goes straight back to drain the next message without waiting.
                            continue;
                        }
                    }
                    catch (Exception ex)
                    {
                        // A failing handler is logged and its message is dropped, so later
                        // messages are still processed.
                        ex.printStackTrace();
                        continue;
                    }
                }

                synchronized (messageJsonObjectQueue)
                {
                    // Rechecked under the lock. A message queued after the unlocked check above
                    // must not be followed by a wait that misses its notify.
                    if (messageJsonObjectQueue.isEmpty() && isConnected())
                    {
                        try
                        {
                            System.out.println(String.format("%s: wait for message", getClientString()));

                            // Released by notify() from the receiver thread. An exception here is
                            // logged, and the loop checks the queue again.
                            messageJsonObjectQueue.wait();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        });

        handlerThread.start();
    }
    
    /**
     * Reads bytes from _dataInputStream and capture JNIOR JMP protocol message
     * 
     * @return Bytes of the JSON message received from the server, or null if the socket is closed
     * or no message started within the read timeout
     */
    @Override
    protected byte[] getMessage()
    {
        byte b;
        int length = 0;
        StringBuilder stringBuffer = new StringBuilder();

        try
        {
            // A frame is "[" + decimal length + "," + exactly that many payload bytes + "]". For
            // example, [2,{}] carries the 2-byte payload {}. Any other byte in these positions
            // throws.
            try
            {
                b = _dataInputStream.readByte();
            }
            catch (SocketTimeoutException timeout)
            {
                // nothing was read, so the connection is still usable and in step
                return null;
            }
            // The frame must open with '[' (91).
            if(91 != b) throw new Exception("left bracket expected");
            stringBuffer.append((char)b);

            // Reads digits up to the first non-digit byte, which must be the comma checked below.
            // An empty digit run leaves length at 0.
            do
            {    
                b = _dataInputStream.readByte(); 
                stringBuffer.append((char)b);

                // b is number
                if((48 <= b) && (b <= 57))
                {
                    // Rejects a digit that would push length past Integer.MAX_VALUE. When length
                    // is 214748364, the next digit may be at most 7, giving 2147483647.
                    if(length > (Integer.MAX_VALUE - (b - 48)) / 10)
                    {
                        throw new Exception("message length out of range");
                    }

                    // shift length decimal number to left
                    length *= 10;
                    // add received ASCII (0-9) decimal number 
                    length += (b - 48);
                }

            }while((48 <= b) && (b <= 57));

            // The byte that ends the digit run must be ',' (44).
            if(44 != b) {throw new Exception("command expected");}

            // read the message in chunks so memory grows only with the data actually received
            ByteArrayOutputStream messageData = new ByteArrayOutputStream(Math.min(length, 8192));
            // The buffer starts at no more than 8192 bytes and grows chunk by chunk. A huge
            // declared length is not allocated before its bytes arrive.
            byte[] chunk = new byte[8192];
            int remaining = length;
            while(remaining > 0)
            {
                int count = Math.min(remaining, chunk.length);
                // Blocks until count bytes arrive, and throws EOFException if the stream ends
                // first.
                _dataInputStream.readFully(chunk, 0, count);
                messageData.write(chunk, 0, count);
                remaining -= count;
            }

            // stringBuffer only mirrors the raw frame and is never returned.
            String dataString = new String(messageData.toByteArray());
            stringBuffer.append(dataString);

            b = _dataInputStream.readByte();
            // The payload must be followed directly by ']' (93), so a length that does not match
            // the payload fails here.
            if(93 != b) {throw new Exception("right bracket expected");}
            stringBuffer.append((char)b);

            // Returns only the payload, without the brackets or the length.
            return dataString.getBytes();
        }
        catch(Exception ex)
        {
            // A failure after the socket was closed counts as end of stream and yields null. Any
            // other failure is rethrown for the receiver thread to report.
            if(!this._socket.isClosed())
            {
                throw new RuntimeException("Unable to read message", ex);
            }
            return null;
        }
    }

    /**
     * Parses the message JSON and fires the appropriate event depending on the type.
     * If it is an error regarding authentication, fires the AuthenticationEvent
     * @param messageJson JSON received from the server
     */
    private void handleMessage(final JSONObject messageJson)
    {
        // Every message must have a "Message" field. Without one, getString throws, and the
        // handler thread logs and skips the message.
        final String message = messageJson.getString("Message");
        System.out.println(String.format("%s: message = %s", getClientString(), message));

        if("error".equalsIgnoreCase(message))
        {
            final String text = messageJson.getString("Text");

            /*
                {"Message":"Error","Text":"Unauthorized"}
            */

            if(text.toLowerCase().contains("unauthorized"))
            {
                // An unauthorized error must carry "Nonce", which the login reply is built from.
                final String nonce = messageJson.getString("Nonce");

                // first time through try to login with default credentials. If that fails, don't try again
                if(_attemptDefaultCredentials && !_loginAttempted)
                {
                    try 
                    {
                        // try to log on with default credentials when we receive a nonce
                        send(new Login(DEFAULT_CREDENTIALS.getUsername(),
                                              DEFAULT_CREDENTIALS.getPassword(), 
                                              nonce));
                    } 
                    catch (IOException ex) 
                    {
                        // A failed send of the default login counts as an authentication failure.
                        _authenticationNotifier.fireAuthenticaionFailed(new AuthenticationFailedEvent(this, nonce));
                    }
                }
                else
                {
                    // Later challenges, or any challenge while default credentials are off, go to
                    // listeners along with the nonce a LoginMessage needs.
                    _authenticationNotifier.fireAuthenticaionFailed(new AuthenticationFailedEvent(this, nonce));
                }

                // Set even after the default login was sent, so the next unauthorized reply goes
                // to listeners instead of retrying.
                _loginAttempted = true;
            }
        }
        else if("authenticated".equalsIgnoreCase(message))
        {
            _isLoggedIn = true;
            // getBoolean throws if either flag is missing. _isLoggedIn has already been set by
            // then.
            final boolean isAdministrator = messageJson.getBoolean("Administrator");
            final boolean canControl = messageJson.getBoolean("Control");
            _authenticationNotifier.fireAuthenticaionSuccess(new AuthenticationSuccessEvent(this, isAdministrator, canControl));
        }
        else
        {
            boolean handled = false;
            
            // A reply whose Meta.Hash matches a listener registered through send(message,
            // listener) goes only to that listener.
            if(messageJson.has("Meta"))
            {
                JSONObject metaJson = messageJson.getJSONObject("Meta");
                System.out.println("metaJson = " + metaJson);
                String hash = metaJson.getString("Hash");
                System.out.println("hash = " + hash);
                
                JmpProtocolMessageListener listener = null;
                int remainingListeners = 0;
                synchronized (_metaListeners)
                {
                    if(_metaListeners.containsKey(hash))
                    {
                        handled = true;
                        // One-shot: a later reply with the same hash goes to the general notifier.
                        listener = _metaListeners.remove(hash);
                        remainingListeners = _metaListeners.size();
                    }
                }
                if(handled)
                {
                    listener.onMessage(new JmpProtocolMessageReceivedEvent(this, messageJson));
                    System.out.println("removed message handler for " + hash + ": " + remainingListeners);
                }
            }
            
            // Anything not taken by a hash listener goes to all message listeners, ConsoleSession
            // instances included.
            if(!handled)
            {
                System.out.println(String.format("%s: fire notifier for %s", getClientString(), message));
                _jmpProtcolMessageNotifier.fireMessageReceived(new JmpProtocolMessageReceivedEvent(this, messageJson));
            }
        }
    }
    
    /**
     * Attempts to close the connection after closing the console session, if any.
     * This is called automatically after the JNIOR JMP connection is closed if 
     * using the try-with-resources pattern.
     * 
     * @throws Exception 
     */
    @Override
    public void close() throws Exception
    {
        // Does nothing when there is no socket.
        if(null != _socket)
        {
            // The console session is closed first, so its ConsoleClose goes out while the socket
            // is still open. A failure there does not stop the socket close.
            if(null != _consoleSession)
            {
                try
                {
                    _consoleSession.close();
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            
            super.close();
        }
    }

    /**
     * Returns boolean indicating whether the connection is open.
     * 
     * @return Boolean indicating whether the connection is open.
     */
    @Override
    public boolean isConnected()
    {
       return (null != _socket) && _socket.isConnected() && !_socket.isClosed();
    }
    
    /**
     * Indicates whether the connection is logged in and authenticated.
     * 
     * @return boolean indicating whether the connection is logged in and authenticated.
     */
    public boolean isLoggedIn()
    {
        return _isLoggedIn;
    }
    
    /**
     * Sends JNIOR message to the server using the JNIOR message protocol and registers
     * a message received listener to handle the result
     * 
     * @param jniorMessage JNIOR message to send to server
     * @param jmpProtocolMessageListener message listener to handle the result
     * @throws IOException 
     */
    public void send(final JniorMessage jniorMessage, final JmpProtocolMessageListener jmpProtocolMessageListener) throws IOException
    {
        // Messages without a hash get no reply listener. The listener is mapped before sending, so
        // a fast reply cannot arrive unmapped. Reusing a hash replaces the earlier listener.
        if(null != jniorMessage.getHash())
        {
            synchronized (_metaListeners)
            {
                this._metaListeners.put(jniorMessage.getHash(), jmpProtocolMessageListener);
                System.out.println("added message handler for " + jniorMessage.getHash() + ": " + _metaListeners.size());
            }
        }
        
        send(jniorMessage);
    }

    /**
     * Sends JNIOR message to the server using the JNIOR message protocol
     * 
     * @param jniorMessage JNIOR message to send to server
     * @throws IOException 
     */
    public void send(final JniorMessage jniorMessage) throws IOException
    {
        // Any login sent becomes the stored credentials.
        if(jniorMessage instanceof Login)
        {
            Login loginMessage = (Login)jniorMessage;
            _credentials = new Credentials(loginMessage.getUsername(), loginMessage.getPassword());
        }
        
        String jniorMessageString = jniorMessage.toString();
        // The length prefix is the byte count of the JSON string. {} is sent as [2,{}].
        String outputMessage = String.format("[%d,%s]", jniorMessageString.getBytes().length, jniorMessageString);

        System.out.println(String.format("%s: --> %s", this.toString(), outputMessage));

        _outputStream.write(outputMessage.getBytes());
        _outputStream.flush();
    }
    
    /**
     * Returns an open or new ConsoleSession for this connection using the same credentials
     * 
     * @return ConsoleSession for this connection, or null if it could not be opened.
     */
    public ConsoleSession getConsoleSession()
    {
        // The lock ensures only one session is created, even when several threads call this at
        // once.
        synchronized(_consoleSessionLock)
        {
            System.out.println(String.format("%s - _consoleSessionLock = _consoleSession", toString(), _consoleSession));

            if(null == _consoleSession)
            {
                try 
                {
                    // The session registers itself as a connection and message listener in its
                    // constructor.
                    _consoleSession = new ConsoleSession(this);
                    System.out.println(String.format("%s - got ConsoleSession", toString()));
                    _consoleSession.setCredentials(_credentials.getUsername(), _credentials.getPassword());
                    System.out.println(String.format("%s - got ConsoleSession", toString()));
                    // Blocks up to five seconds for the console to be established, and throws if
                    // it is not.
                    _consoleSession.open();
                    System.out.println(String.format("%s - got ConsoleSession", toString()));

                    // wait up to two seconds for the console session to log in
                    long timeoutExpire = System.currentTimeMillis() + 2000;

                    // Polled every 100 ms. When the two seconds run out, the session is returned
                    // even though it is not logged in.
                    while((System.currentTimeMillis() < timeoutExpire) && !_consoleSession.isLoggedIn())
                    {
                        try 
                        {                            
                            Thread.sleep(100);
                        } 
                        catch (InterruptedException ex) 
                        {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                } 
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    // The failed session stops listening, so a retry's session alone answers the
                    // console's Established and login prompts.
                    removeConnectionListener(_consoleSession);
                    removeMessageListener(_consoleSession);
                    _consoleSession = null;
                    return null;
                }
            }
        }
        
        // Read outside the lock. It is only assigned inside it.
        return _consoleSession;
    }
    
    /**
     * Returns the string representation of the underlying connection.
     * 
     * @return The string representation of the connection.
     */
    @Override
    public String toString()
    {
        return super.toString(); 
    }
}
