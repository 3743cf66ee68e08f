/*
 * Minimal WebSocket client over a raw socket. open starts a thread in run, which connects, sends
 * an upgrade request, reads the response head, sends an empty message, wakes openAndWait, notifies
 * listeners, and then reads frames until an exception. processFrame gathers payload bytes until a
 * FIN frame, parses them as JSON and routes the message on its "Message" field: monitor updates,
 * errors (which start a login with the stored credentials if none has been sent), authentication,
 * or replies. A reply goes to a listener matched by its Meta.Hash and then to every general
 * listener. send writes each message as one masked text frame, and sendAsync pairs a send with a
 * wait on a per-hash lock until the matching reply arrives.
 */
package com.lanlarex.janoslib.net.websocket;

import com.lanlarex.janoslib.net.websocket.consolesession.ConsoleSession;
import com.lanlarex.janoslib.net.websocket.consolesession.ConsoleSessionAuthenticationEvent;
import com.lanlarex.janoslib.net.websocket.consolesession.ConsoleSessionAuthenticationListener;
import com.lanlarex.janoslib.net.websocket.messages.JniorMessage;
import com.lanlarex.janoslib.net.websocket.messages.Login;
import com.lanlarex.janoslib.utils.NetworkUtils;
import com.lanlarex.protocols.jmpprotocol.Credentials;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class WebSocketClient implements Runnable
{    
    /**
     * Splits "host:port" with optional surrounding whitespace. The lazy host group stops at the
     * last colon followed only by digits, so " unit:8080 " gives host "unit" and port 8080.
     */
    private final Pattern PATTERN = Pattern.compile("^\\s*(.*?):(\\d+)\\s*$");
    /**
     * Notified by run after the connection opens; openAndWait waits on it.
     */
    private final Object _websocketClientOpenLock = new Object();
    /**
     * Notified when an Authenticated or Error message arrives; openAndWait waits on it for the
     * login result.
     */
    private final Object _websocketClientLoginLock = new Object();
    private final String _host;
    private final int _port;    
    private final StringBuilder _stringBuilder = new StringBuilder();
    /**
     * Raw payload bytes of the current message across its fragments. They are decoded into
     * _stringBuilder at FIN, and both are cleared when a new text frame starts.
     */
    private final ByteArrayOutputStream _messageBytes = new ByteArrayOutputStream();
    private Socket _client;
    private Thread _thread;

    private InputStream _inputStream;
    private DataInputStream _dataInputStream;

    private OutputStream _outputStream;
    private boolean _connected = false;
    private boolean _gracefulClose;
    private Logger _commLog;
    
    private final byte[] _readBuffer = new byte[4096];
    /**
     * Grows to fit the largest message sent so far and is reused across sends.
     */
    private byte[] _writeBuffer = new byte[4096];
    
    private final ArrayList<WebSocketClientEventListener> _eventListeners = new ArrayList<>();
    private final ArrayList<WebSocketClientAuthenticationListener> _authenticationListeners = new ArrayList<>();
    private final ArrayList<WebSocketClientMessageListener> _messageListeners = new ArrayList<>();
    /**
     * Reply listeners keyed by message hash; send adds entries and sendAsync removes them.
     */
    private final HashMap<String,WebSocketClientMessageListener> _responseMap = new HashMap<>();
    
    private final Object _consoleLoginLock = new Object();
    
    private Login _login;
    
   private JSONObject _monitorPacketJson;
    
    private ConsoleSession _consoleSession;
    /**
     * Used for the automatic login when an Error message arrives before any login was sent;
     * setCredentials replaces them.
     */
    private Credentials _credentials = new Credentials("jnior", "jnior");
    
    private boolean _loggedIn;

    /**
     * Without a port suffix (for example "unit") the whole string becomes the host and the port
     * stays 80; a null argument leaves the host null.
     */
    public WebSocketClient(String hostString)
    {
        String host = hostString;
        int port = 80;
        
        if (null != hostString)
        {
            Matcher matcher = PATTERN.matcher(hostString); 
            if (matcher.matches())
            {
                host = matcher.group(1);
                port = Integer.parseInt(matcher.group(2));
            }
        }
        
        _host = host;
        _port = port;
    }
    
    public WebSocketClient(String host, int port)
    {
        // Goes through the string form so both constructors parse the same way.
        this(String.format("%s:%d", host, port));
    }    
    
    public String getIpAddress()
    {
        return _host;
    }
    
    public boolean getGracefulClose()
    {
        return _gracefulClose;
    }

    public void addEventListener(WebSocketClientEventListener eventListener)
    {
        _eventListeners.add(eventListener);
    }
    
    public void addAuthenticationListener(WebSocketClientAuthenticationListener listener)
    {
        _authenticationListeners.add(listener);
    }

    public void addMessageListener(WebSocketClientMessageListener listener)
    {
        synchronized(_messageListeners)
        {
            _messageListeners.add(listener);
        }
    }

    public void removeMessageListener(WebSocketClientMessageListener listener)
    {
        synchronized(_messageListeners)
        {
            _messageListeners.remove(listener);
        }
    }
    
    public boolean isConnected()
    {
        return _connected;
    }
    
    public void login(Login login) 
    {
        System.out.println("login as " + login.getUsername());
        
        // Storing the login makes later Error messages count as failures instead of starting
        // another automatic login.
        _login = login;
        send(login);
    }
    
    public boolean isLoggedIn()
    {
        return _loggedIn;
    }
    
    public Login getLoginCredentials()
    {
        return _login;
    }
    
    public void open()
    {
        // Only the first call starts a thread; _thread is not cleared on close, so later calls on
        // this instance start nothing.
        if (null == _thread)
        {
            _thread = new Thread(this);
            _thread.setName(this.getClass().getName() + ":" + _host);
            _thread.start();
        }        
    }
    
    /**
     * Waits up to 5 s for the connection and then, when credentials are set, up to 5 s for an
     * Authenticated or Error message. It returns only the connection state, not the login result.
     * After a ConnectException nothing notifies the open lock, so the full timeout elapses.
     */
    public boolean openAndWait()
    {
        open();
        
        synchronized (_websocketClientOpenLock) 
        {
            try 
            {
                if (!_connected)
                {
                    _websocketClientOpenLock.wait(5000);
                }
            } catch (InterruptedException ex) 
            {
                ex.printStackTrace();
            }
        }
        
        if (null != _credentials)
        {
            synchronized (_websocketClientLoginLock) 
            {
                try 
                {
                    if (!_loggedIn)
                    {
                        _websocketClientLoginLock.wait(5000);
                    }
                } catch (InterruptedException ex) 
                {
                    ex.printStackTrace();
                }
            }
        }
        
        return _connected;
    }
    
    
    @Override
    public void run() 
    {
        try 
        {
            System.out.println(String.format("create new websocket %s:%d", _host, _port));
            
            // The name is resolved once and the socket connects to the numeric address.
            InetAddress ip = InetAddress.getByName(_host);
            System.out.println("ip = " + ip);
            _client = new Socket(ip.getHostAddress(), _port);
            // SEND and RECV lines for this host go to this logger.
            _commLog = Logger.getLogger(String.format("../temp/ws%s", _host));
            
            createStreams();
                
            // websocket upgrade handshake
            String getRequest = "GET / HTTP/1.1\r\n" +
                   "Upgrade: WebSocket\r\n" +
                   "Connection: Upgrade\r\n" +
                   "Sec-WebSocket-Version: 13\r\n" +
                   "Sec-WebSocket-Key: ZTUxNjYwYTYtOTk1OS00Mw==\r\n" +
                   "Host: " + _host + "\r\n" +
                   "Origin: ws://" + _host + "\r\n" +
                   "\r\n";

            byte[] getRequestBytes = getRequest.getBytes();

            _outputStream.write(getRequestBytes);
            _outputStream.flush();
            
            // Marked connected once the request is written, before the response is read;
            // close(false) resets this if reading fails.
            _connected = true;
            _gracefulClose = false;
            
            // The upgrade response is read up to the blank line that ends its headers and is only
            // printed.
            String upgradeResponse = NetworkUtils.readHttpHead(_inputStream);
            System.out.println(upgradeResponse);            
            
        } catch (ConnectException ex) 
        {
            // ConnectException is caught before IOException, so this path reports the error
            // without close and fires no onClose.
            ex.printStackTrace();
            for (WebSocketClientEventListener eventListener : _eventListeners)
            {
                eventListener.onError(new WebSocketClientErrorEvent(this, ex));
            }
            
            return;
        } catch (IOException ex)
        {
            for (WebSocketClientEventListener eventListener : _eventListeners)
            {
                eventListener.onError(new WebSocketClientErrorEvent(this, ex));
            }            
            // Other I/O failures also close the client, so listeners get onError followed by
            // onClose.
            close(false);

            return;
        }

        // Sent before waiters and listeners learn that the connection is open.
        send(JniorMessage.Empty);
        
        synchronized (_websocketClientOpenLock) 
        {
            _websocketClientOpenLock.notifyAll();
        }
        
        for (WebSocketClientEventListener eventListener : _eventListeners)
        {
            eventListener.onOpen(new WebSocketClientEvent(this));
        }

        try 
        {
            // Ends only through an exception: a close frame, end of stream, or a socket closed by
            // close or disconnect.
            while (true) 
            {
                processFrame();
            }
        } catch (Exception ex) 
        {
            // Skipped when the client was already closed; otherwise reports an ungraceful close.
            if (_connected)
            {
                for (WebSocketClientEventListener eventListener : _eventListeners)
                {
                    eventListener.onError(new WebSocketClientErrorEvent(this, ex));
                }  
            
                close(false);
            }
        }
    }

    
    /**
     * Closes any console session first, then the socket. Unlike close, it fires no onClose and
     * leaves _gracefulClose unchanged, and the reader thread, seeing _connected false, exits
     * without reporting an error.
     */
    public void disconnect()
    {
        if (_connected)
        {
            try 
            {
                if (null != _client)
                {
                    if (null != _consoleSession)
                    {
                        _consoleSession.close();
                        _consoleSession = null;
                    }
                    
                    _client.close();
                    _connected = false;
                    _client = null;
                }                
            } catch (IOException ex) 
            {
                Logger.getLogger(WebSocketClient.class.getName()).severe(ex.getMessage());
            }
        }
    }
    
    /**
     * The first call blocks for up to 5 s while openConsole waits for the console login.
     */
    public ConsoleSession getConsoleSession()
    {
        if (null == _consoleSession)
        {
            openConsole();
        }
        
        return _consoleSession;
    }

    /**
     * The listener is added before open so that a success notification can wake the wait below. A
     * failure only prints, so the caller waits the full 5 s and gets the session either way.
     */
    private void openConsole()
    {
        _consoleSession = new ConsoleSession(this);
        _consoleSession.addAuthenticationListener(new ConsoleSessionAuthenticationListener()
        {
            @Override
            public void onAuthenticationSuccess(ConsoleSessionAuthenticationEvent event)
            {
                synchronized (_consoleLoginLock) 
                {
                    System.out.println(new Date() + " " + this + " " + event.toString() + " notify console lock");
                    _consoleLoginLock.notifyAll();
                }                
            }

            @Override
            public void onAuthenticationFailed(ConsoleSessionAuthenticationEvent event)
            {
                System.out.println("uh oh");
            }
            
        });
        _consoleSession.open();
        
        synchronized (_consoleLoginLock) 
        {
            try 
            {
                _consoleLoginLock.wait(5000);
                System.out.println("console login notified");
            } catch (InterruptedException ex)
            {
                Logger.getLogger(WebSocketClient.class.getName()).severe(ex.getMessage());
            }
        }
    }
        
    private void createStreams() 
    {
        try 
        {
            _inputStream = _client.getInputStream();
            _dataInputStream = new DataInputStream(_inputStream);

            _outputStream = _client.getOutputStream();
        } catch (IOException ex) 
        {
            throw new RuntimeException("unable to create streams", ex);
        }
    }
    
    private void processFrame() throws IOException
    {        
        int byte1 = _dataInputStream.readByte();
        // The top bit of the first byte is FIN. Example: 0x81 gives fin true with opcode 1; 0x01
        // starts a message that continues; 0x80 is a final continuation frame.
        boolean fin = 1 == ((byte1 >> 7) & 0x01);

        // Extract opcode from the first byte. Right four bits
        int opCode = byte1 & 0x0F;

        // Continuation (opcode 0) and other opcodes fall to default and append to the current
        // message, while a text frame clears it first. Close throws to end the read loop, and ping
        // returns before any length or payload is read.
        switch (opCode) 
        {
            default:
                break;
            case 0x1:
                // frame of type text
                // Prepare new StringBuilder to store message 
                _stringBuilder.setLength(0);
                _messageBytes.reset();
                break;
            case 0x8://close
                throw new IOException("connection closed");
            case 0x9://ping 
                sendPong();
                return;
        }

        int byte2 = _dataInputStream.readByte();

        // The mask flag in bit 7 is dropped and no mask key is read. Example: 0x05 means 5 bytes;
        // 0x7E (126) means the next 2 bytes hold the length.
        long len = (byte2 & 0x7F);

        if (len == 126) 
        {
            len = _dataInputStream.readUnsignedShort();
        } else if (len == 127) 
        {
            len = _dataInputStream.readLong();
        }

        // readLong can yield a negative value, and lengths above Integer.MAX_VALUE are rejected
        // before any payload is read.
        if (len < 0 || len > Integer.MAX_VALUE)
        {
            throw new IOException("invalid frame length " + len);
        }

        // collect the payload as it arrives rather than sizing a buffer from the header, behind
        // the message's earlier fragments

        long remaining = len;
        // read may return fewer bytes than asked. Example: a 10,000-byte payload takes at least
        // three reads from the 4096-byte buffer: 4096, 4096 and 1808.
        while (remaining > 0) 
        {
            int count = _dataInputStream.read(_readBuffer, 0, (int) Math.min(remaining, _readBuffer.length));
            if (count < 0)
            {
                throw new EOFException("connection closed during frame");
            }
            _messageBytes.write(_readBuffer, 0, count);
            remaining -= count;
        }

        String message;

        if (fin)
        {
            // the fragments are decoded together, so a character split between them stays whole
            _stringBuilder.append(new String(_messageBytes.toByteArray()));
            _messageBytes.reset();
            message = _stringBuilder.toString();
            String logMessage = String.format("RECV <--: %s", message.replaceAll("\r\n", ""));
            _commLog.info(logMessage);
            
            try
            {
                JSONObject json = new JSONObject(message);

                // A message without a "Message" key throws here and ends in the catch below, which
                // prints the text.
                String jsonMessage = json.getString("Message");
                if ("Monitor".equalsIgnoreCase(jsonMessage))
                {
                    _monitorPacketJson = json;
                    for (WebSocketClientEventListener eventListener : _eventListeners)
                    {
                        eventListener.onMonitorUpdate(new WebSocketClientMessageReceivedEvent(this, json));
                    }            
                }
                else if ("Error".equalsIgnoreCase(jsonMessage))
                {
                    // An Error message without "Nonce" throws and is only printed, so no login or
                    // failure event follows.
                    String nonce = json.getString("Nonce");
                    
                    // getting an error nonce implies if there was a login, it failed, or
                    // that no login occured at a time it is required
                    if (null != _credentials && null == _login)
                    {
                        // Happens at most once per client, because login stores _login and a
                        // second Error then takes the failure branch.
                        this.login(new Login(_credentials.getUsername(), _credentials.getPassword(), nonce));
                    }
                    else
                    {
                        // Wakes openAndWait's login wait without setting _loggedIn.
                        synchronized (_websocketClientLoginLock) 
                        {
                            _websocketClientLoginLock.notifyAll();
                        }
                        
                        for (WebSocketClientAuthenticationListener authenticationListener : _authenticationListeners) 
                        {
                            WebSocketClientAuthenticationEvent event = new WebSocketClientAuthenticationEvent(this, nonce);
                            authenticationListener.onAuthenticationFailed(event);
                        } 
                    }
                    
                }
                else if ("Authenticated".equalsIgnoreCase(jsonMessage))
                {
                    _loggedIn = true;
                    
                    synchronized (_websocketClientLoginLock) 
                    {
                        _websocketClientLoginLock.notifyAll();
                    }                    
                    
                    for (WebSocketClientAuthenticationListener authenticationListener : _authenticationListeners) 
                    {
                        WebSocketClientAuthenticationEvent event = new WebSocketClientAuthenticationEvent(this);
                        authenticationListener.onAuthenticationSuccess(event);
                    }   
                }
                else
                {
                    // A listener matched by hash gets the message first, and every general
                    // listener then gets it too. The map entry stays until sendAsync removes it.
                    if (json.has("Meta"))
                    {
                        JSONObject metaJson = json.getJSONObject("Meta");
                        if (metaJson.has("Hash"))
                        {
                            String hash = metaJson.getString("Hash");
                            
                            WebSocketClientMessageListener webSocketClientMessageListener;
                            synchronized (_responseMap)
                            {
                                webSocketClientMessageListener = _responseMap.get(hash);
                            }
                            if (null != webSocketClientMessageListener)
                            {
                                webSocketClientMessageListener.onMessage(new WebSocketClientMessageReceivedEvent(this, json));
                            }
                        }
                    }
                    
                    synchronized(_messageListeners)
                    {
                        // Iterating a copy lets a listener add or remove listeners; the reader
                        // thread already holds the lock, so such calls re-enter it.
                        for (WebSocketClientMessageListener messageListener : new ArrayList<>(_messageListeners))
                        {
                            messageListener.onMessage(new WebSocketClientMessageReceivedEvent(this, json));
                        }   
                    }
                }
            }
            catch (Exception ex)
            {
                System.err.println("message: " + message);
                ex.printStackTrace();
            }
            
        }
    }

    private void sendPong()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public void send(JniorMessage jniorMessage)
    {
        send(jniorMessage.toString());
    }
 
    /**
     * The listener is registered before sending so that a fast reply finds it; another message
     * with the same hash replaces the earlier entry.
     */
    public void send(JniorMessage jniorMessage, WebSocketClientMessageListener webSocketClientMessageListener)
    {
        if (null == webSocketClientMessageListener)
        {
            throw new RuntimeException("WebSocketClientMessageListener was not defined");
        }
        
        synchronized (_responseMap)
        {
            _responseMap.put(jniorMessage.getHash(), webSocketClientMessageListener);
        }
        
        send(jniorMessage.toString());
    }
    
    private final HashMap<String,Object> _responseLocks = new HashMap<>();
    
    /**
     * Blocks for up to 5 s and returns whatever response the reply listener set on the message.
     * Holding _responseLocks for the whole call lets only one sendAsync run at a time. Because
     * responseLock is held from before the send until wait releases it, a reply that arrives early
     * blocks in the listener until the wait begins, so its notify is not lost.
     */
    public JSONObject sendAsync(JniorMessage jniorMessage)
    {
        synchronized (_responseLocks)
        {
            Object responseLock = new Object();
            _responseLocks.put(jniorMessage.getHash(), responseLock);
            
            synchronized (responseLock)
            {
            send(jniorMessage, new WebSocketClientMessageListener()
                {  
                    @Override
                    public void onMessage(WebSocketClientMessageReceivedEvent event)
                    {
                        try
                        {
                        JSONObject jsonMessage = event.getJsonMessage();
                        JSONObject metaJson = jsonMessage.getJSONObject("Meta");
                        String hash = metaJson.getString("Hash");
                        if (hash.equalsIgnoreCase(jniorMessage.getHash()))
                        {
                            System.out.println("" + event.getJsonMessage());
                            
                            jniorMessage.setResponseJson(event.getJsonMessage());
                            
                            if (_responseLocks.containsKey(hash))
                            {
                                Object responseLock = _responseLocks.get(hash);

                                synchronized (responseLock)
                                {
                                    responseLock.notifyAll();
                                }

                                synchronized (_responseMap)
                                {
                                    _responseMap.remove(jniorMessage.getHash());
                                }
                            }
                        }
                        }
                        catch (Exception ex)
                        {
                        ex.printStackTrace();
                        }
                    }
                });
           
                try
                {
                    responseLock.wait(5000);
                }
                catch (InterruptedException ex)
                {
                    ex.printStackTrace();
                }
            }
            // Removes the reply listener even after a timeout.
            synchronized (_responseMap)
            {
                _responseMap.remove(jniorMessage.getHash());
            }
        }

        return jniorMessage.getResponseJson();
    }
    
    /**
     * Writes the message as one final, masked text frame. Holding the output stream's monitor
     * stops concurrent sends from interleaving bytes, and any failure closes the client
     * ungracefully.
     */
    public void send(String message)
    {                
        String logMessage = String.format("SEND -->: %s", message.replaceAll("\r\n", ""));
        _commLog.info(logMessage);
        
        synchronized (_outputStream)
        {
            //allocate memory for 'length of bytes' + 14 (max)
            try
            {
                int length = message.getBytes().length;
                // 14 extra bytes cover the largest header written here: 1 opcode byte, 9 length
                // bytes and 4 mask bytes.
                if (_writeBuffer.length < length + 14)
                {
                    _writeBuffer = new byte[length + 14];
                }
                
                int pos = 0;
                // 0x81: FIN set with the text opcode.
                _writeBuffer[pos++] = (byte) (1 << 7 | 1);
                
                // Example: a 300-byte message gets 126 and then 0x01, 0x2C, so the header is 2 + 2
                // + 4 mask bytes = 8. A 70,000-byte message gets 127 followed by 8 length bytes.
                if (length <= 125)
                {
                    _writeBuffer[pos++] = (byte) length;
                }
                else if (length < 65536)
                {
                    _writeBuffer[pos++] = (byte) 126;
                    _writeBuffer[pos++] = (byte) (length >> 8 & 0xFF);
                    _writeBuffer[pos++] = (byte) (length & 0xFF);
                }
                else
                {
                    _writeBuffer[pos++] = (byte) 127;
                    for (int shift = 56; shift >= 0; shift -= 8)
                    {
                        _writeBuffer[pos++] = (byte) ((long) length >> shift & 0xFF);
                    }
                }

                final int MASK = 1 << 7;
                // Setting the mask flag after the length byte works for all three length forms.
                _writeBuffer[1] |= MASK;

                byte[] maskingBuffer = new byte[4];
                for (int j = 0; j < 4; j++)
                {
                    // Each key byte is drawn from 0 to 254 by a new Random.
                    maskingBuffer[j] = (byte) new Random().nextInt(255);
                }
                System.arraycopy(maskingBuffer, 0, _writeBuffer, pos, 4);
                pos += 4;

                byte[] messageBytes = message.getBytes();
                for (int i = 0; i < length; i++)
                {
                    try
                    {
                        // Byte i is XORed with key byte i % 4, which places the payload straight
                        // after the 4 key bytes.
                        _writeBuffer[i + pos] = (byte) (messageBytes[i] ^ maskingBuffer[i % 4]);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                _outputStream.write(_writeBuffer, 0, length + pos);

                _outputStream.flush();
            } catch (Exception ex)
            {
                ex.printStackTrace();
                close(false);
            }  
        }
    }
    
    /**
     * Marks the close as graceful; see getGracefulClose.
     */
    public void close()
    {
        close(true);
    }
    
    /**
     * _connected is cleared first, so the reader thread's handler does not report a second error
     * for the closed socket. onClose fires in finally even if closing throws, and it fires on
     * every call.
     */
    private void close(boolean graceful)
    {
        try 
        {
            _gracefulClose = graceful;
            _connected = false;
            
            if (null != _inputStream)
            {
                _inputStream.close();    
            }
            
            if (null != _outputStream)
            {
                _outputStream.close();
            }
            
            if (null != _client)
            {
                _client.close();
            }
            
        } catch (IOException ex)
        {
            Logger.getLogger(WebSocketClient.class.getName()).severe(ex.getMessage());
        }
        finally
        {
            for (WebSocketClientEventListener eventListener : _eventListeners)
            {
                eventListener.onClose(new WebSocketClientEvent(this));
            }
        }
    }
    
    /**
     * Affects only the automatic login, which happens while no login has been sent.
     */
    public void setCredentials(String username, String password)
    {
        _credentials = new Credentials(username, password);
    }

    private Exception IllegalArgumentException(String webSocket_Client_must_be_given_an_IP_Addr)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
