package com.lanlarex.protocols.jmpprotocol.consolesession;

import com.lanlarex.protocols.events.ConnectionEvent;
import com.lanlarex.protocols.events.ConnectionListener;
import com.lanlarex.protocols.events.JmpProtocolMessageListener;
import com.lanlarex.protocols.events.JmpProtocolMessageReceivedEvent;
import com.lanlarex.protocols.jmpprotocol.JmpProtocolClient;
import com.lanlarex.janoslib.net.websocket.messages.ConsoleClose;
import com.lanlarex.janoslib.net.websocket.messages.ConsoleOpen;
import com.lanlarex.janoslib.net.websocket.messages.ConsoleStdIn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * JNIOR JMP protocol console session
 * 
 */
public class ConsoleSession implements ConnectionListener, JmpProtocolMessageListener
{
    /**
     * Matches a prompt at the very end of the buffered output, such as "jnior /> " or "host-1
     * /flash/www> ". Group 1 is the hostname.
     */
    private final Pattern PROMPT_PATTERN = Pattern.compile("[\\r?\\n]*([\\w-]*) (\\/\\w*)+> $");
    private final JmpProtocolClient _jmpProtocolClient;
    private final ArrayList<ConsoleSessionPromptListener> _promptListeners = new ArrayList<>();
    private final ArrayList<ConsoleSessionMessageListener> _messageListeners = new ArrayList<>();
    private boolean _isOpen;
    private boolean _isLoggedIn;
    private final Object _connectionLock = new Object();
    private final Object _promptLock = new Object();
    /**
     * Collects stdout since the last exec() began. exec() returns it with the prompt removed.
     */
    private final StringBuilder _response = new StringBuilder();
    /**
     * True only while exec() waits. Prompts seen at other times set the hostname and login flag
     * but do not truncate _response.
     */
    private boolean _waitingForPrompt = false;
    private String _username;
    private String _password;
    private String _hostname = null;
    private Logger _logger = Logger.getGlobal();

    /**
     * Instantiates a console session and associates with the JNIOR client.
     * 
     * @param jmpProtocolClient 
     */
    public ConsoleSession(final JmpProtocolClient jmpProtocolClient)
    {
        // Once registered, every message not taken by a hash listener reaches onMessage, not only
        // console messages.
        _jmpProtocolClient = jmpProtocolClient;
        _jmpProtocolClient.addConnectionListener(this);
        _jmpProtocolClient.addMessageListener(this);
        System.out.println(String.format("%s - new console session", _jmpProtocolClient.toString()));
    }
    
    /**
     * Adds a listener to be notified when a console prompt is detected.
     * 
     * @param listener {@link ConsoleSessionPromptListener} to be notified when prompt detected
     * @return current instance of session for chaining
     */
    public ConsoleSession addPromptListener(final ConsoleSessionPromptListener listener)
    {
        _promptListeners.add(listener);
        return this;
    }

    /**
     * Adds a listener to be notified when any messages are received in the console session.
     * 
     * @param listener {@link ConsoleSessionMessageListener} to be notified when console message detected
     * @return current instance of session for chaining
     */
    public ConsoleSession addMessageListener(final ConsoleSessionMessageListener listener)
    {
        _messageListeners.add(listener);
        return this;
    }
    
    /**
     * Gets the hostname as parsed from the console prompt
     * 
     * @return Hostname sent by the device as part of the command prompt
     */
    public String getHostname()
    {
        return _hostname;
    }

    /**
     * Indicates whether the user is authenticated for the console session
     * 
     * @return boolean indicating whether the user is authenticated for the console session
     */
    public boolean isLoggedIn()
    {
        return _isLoggedIn;
    }

    /**
     * Not implemented - See JmpProtocolClient.connected
     * 
     * @param connectionEvent 
     */
    @Override
    public void onConnecting(ConnectionEvent connectionEvent)
    {
    }

    /**
     * Not implemented - See JmpProtocolClient.connected
     * 
     * @param connectionEvent 
     */
    @Override
    public void onConnected(ConnectionEvent connectionEvent)
    {
    }

    /**
     * Upon connection close, cancel any pending prompt lock 
     * 
     * @param connectionEvent 
     */
    @Override
    public void onClosed(ConnectionEvent connectionEvent)
    {
        synchronized(_promptLock)
        {
            // Wakes an exec() waiting for a prompt, so it returns the partial output instead of
            // waiting out its timeout.
            _promptLock.notify();
        }
    }

    /**
     * Prints an empty line when a connection error occurs.
     * 
     * @param connectionEvent 
     */
    @Override
    public void onError(ConnectionEvent connectionEvent, Exception ex)
    {
        System.out.println("");
    }
    
    /**
     * Called when JNIOR JMP message received.  Parses result to assemble response
     * to the command and detect the prompt when it returns the console user back
     * to a prompt.
     * 
     * @param event {@link JmpProtocolMessageReceivedEvent} that contains the JNIOR message
     */
    @Override
    public void onMessage(final JmpProtocolMessageReceivedEvent event)
    {
        try
        {
            final JSONObject jsonMessage = event.getJsonMessage();
            System.out.println(String.format("%s - console: %s", _jmpProtocolClient.getClientString(), jsonMessage.toString()));

            final String message = jsonMessage.getString("Message");

            if("Console Response".equalsIgnoreCase(message))
            {
                final String status = jsonMessage.getString("Status");

                if("Established".equalsIgnoreCase(status))
                {
                    System.out.println(String.format("%s - console connection established", _jmpProtocolClient.toString()));

                    // Set before notifying, so open() sees the session as open when it wakes.
                    this._isOpen = true;

                    synchronized(_connectionLock)
                    {
                        System.out.println(String.format("%s - notify console connection lock", _jmpProtocolClient.toString()));
                        // Releases open(), which waits on this lock for up to five seconds.
                        this._connectionLock.notifyAll();
                        System.out.println(String.format("%s - console connection lock notified", _jmpProtocolClient.toString()));
                    }
                }
                else if("Closed".equalsIgnoreCase(status))
                {
                    // Once cleared, sendData drops all input. Any exec() still waiting is woken.
                    this._isOpen = false;
                    synchronized(_promptLock)
                    {
                        this._promptLock.notifyAll();
                    }
                }
            }
            else if("Console Stdout".equalsIgnoreCase(message))
            {
                final String data = jsonMessage.getString("Data");

                // Login and password prompts are answered from setCredentials. Those lines and any
                // "login failed" output never reach listeners or the response.
                if(data.contains(" login: "))
                {
                    send(_username + "\n");
                }
                else if(data.contains(" password: "))
                {
                    // sent without printing the password
                    sendData(_password + "\n");
                }
                else if(!data.contains("login failed"))
                {
                    alertMessageReceivedListeners(data);

                    // Held with exec(), which only releases it while waiting for the prompt.
                    synchronized(_promptLock)
                    {
                    _response.append(data);

                    // detect prompt
                    String responseString = _response.toString();
                    // The whole buffer is matched because a prompt may be split across several
                    // Stdout messages. The $ ties the match to the end of the output so far.
                    Matcher matcher = PROMPT_PATTERN.matcher(responseString);

                    // if we found a prompt
                    if(matcher.find())
                    {
                        _hostname = matcher.group(1);
                        System.out.println("Hostname: " + _hostname);
                        
                        if(!_isLoggedIn)
                        {
                            // The first prompt marks the console as logged in. getConsoleSession
                            // polls this flag.
                            _isLoggedIn = true;
                        }
                        
                        if(_waitingForPrompt)
                        {
                            // Everything from the start of the match is cut, so exec() returns
                            // only the output before the prompt.
                            final int start = matcher.start();

                            // strip the prompt from the response
                            _response.setLength(start);

                            synchronized(_promptLock)
                            {
                                _promptLock.notifyAll();
                            }                   
                        }
                        // Prompt listeners fire on every prompt, whether or not exec() is waiting.
                        alertPromptListeners();
                    }                 
                    }
                }
            }
        }
        catch(Exception ex)
        {
            // Any parse or send failure here goes to the client's connection error listeners, and
            // a waiting exec() is woken with the output so far.
            _jmpProtocolClient.fireErrorEvent(new ConnectionEvent(_jmpProtocolClient), ex);
            synchronized(_promptLock)
            {
                _promptLock.notifyAll();
            }
        }
    }
    
    /**
     * Open the console session with the JNIOR.  Sends a console open request
     * and waits up to five seconds for the session to be established.
     */
    public void open()
    {
        // The lock is held across send and wait, so the Established notify in onMessage cannot run
        // before this thread waits. wait() releases the lock.
        synchronized(_connectionLock)
        {
            System.out.println(String.format("%s - _isOpen: %s", _jmpProtocolClient.getClientString(), String.valueOf(_isOpen)));

            if(!_isOpen)
            {
                try
                {
                    System.out.println(String.format("%s - send ConsoleOpen", _jmpProtocolClient.getClientString()));
                    _jmpProtocolClient.send(new ConsoleOpen());
                    
                    System.out.println(String.format("%s - wait for console connection", _jmpProtocolClient.getClientString()));
                    // Returns early when notified. A timeout or spurious wakeup is caught by the
                    // _isOpen check below.
                    _connectionLock.wait(5000);
                    if(!_isOpen)
                    {
                        throw new RuntimeException("Console session not available");
                    }
                    System.out.println(String.format("%s - console connection opened", _jmpProtocolClient.getClientString()));
                }
                catch(IOException ex)
                {
                    throw new RuntimeException("Error opening console session", ex);
                }
                catch (InterruptedException ex) 
                {
                    throw new RuntimeException("Error opening console session", ex);
                }
            }
        }
    }
    
    /**
     * Close the console session, if it is open, by sending a console close
     * request to the JNIOR.
     */
    public void close()
    {
        // Only sends ConsoleClose. _isOpen stays true until the device reports "Closed".
        if(this._isOpen)
        {
            try
            {
                _jmpProtocolClient.send(new ConsoleClose());
            }
            catch(IOException ex)
            {
                throw new RuntimeException("Error closing console session", ex);
            }
        }
    }
    
    /**
     * Public variant that prints the data first. The password goes through sendData instead, so it
     * is never printed.
     */
    public void send(final String data)
    {
        System.out.println(String.format("%s - send(%s)", _jmpProtocolClient.getClientString(), data));

        sendData(data);
    }

    /**
     * Sends data to the console input if the session is open.
     * 
     * @param data String to send to the console.
     */
    private void sendData(final String data)
    {
        // Input is silently dropped when the session is not open.
        if(_isOpen)
        {
            try
            {
                _jmpProtocolClient.send(new ConsoleStdIn(data));
            }
            catch(IOException ex)
            {
                throw new RuntimeException("Error sending to console session", ex);
            }
        }
    }

    /**
     * Send command over console session and wait for prompt to be returned.
     * Default timeout of 120 seconds.
     * 
     * @param command String representation of command to execute
     * @return String containing the console resulting from the command
     */
    public String exec(String command)
    {
        // 120000 ms is 120 seconds.
        return exec(command, 120000);
    }
    
    /**
     * Send command over console session and wait for prompt to be returned
     * 
     * @param command String representation of command to execute
     * @param timeout Amount of time in milliseconds to wait for command to complete.
     * @return String containing the console resulting from the command
     */
    public String exec(String command, int timeout)
    {
        command = String.format("%s\n", command);
        // The lock is held from the reset through the wait, so a prompt notify cannot slip in
        // before this thread waits.
        synchronized(_promptLock)
        {
           // Set before sending, so the prompt after this command's output truncates _response.
           _waitingForPrompt = true;
            _response.setLength(0);

            send(command);

            System.out.println("_isOpen = " + _isOpen);

            // When the session is not open, sendData dropped the command and the cleared buffer is
            // returned without waiting.
            if(_isOpen)
            {
                try
                {
                    // A timeout returns normally with whatever output arrived. Only an interrupt
                    // throws.
                    _promptLock.wait(timeout);
                }
                catch (InterruptedException ex)
                {
                    throw new RuntimeException("prompt was not found in specified time", ex);
                }
            }

            _waitingForPrompt = false;
            return _response.toString();
        }
    }

    /**
     * Optionally set a logger to give additional debugging information
     * 
     * @param logger Logger with which log messages for the session will be created.
     */
    public void setLogger(final Logger logger)
    {
        this._logger = logger;
    }
    
    /**
     * Sets the credentials used when the console prompts for login and password
     * 
     * @param username Username for console session.
     * @param password Password for console session.
     */
    public void setCredentials(final String username, final String password)
    {
        this._username = username;
        this._password = password;
    }
    
    /**
     * Notifies message received listeners
     * 
     * @param message String parsed from console data.
     */
    private void alertMessageReceivedListeners(final String message)
    {
        for(ConsoleSessionMessageListener messageListener : _messageListeners)
        {
            // Each listener gets its own event object.
            ConsoleSessionMessageEvent messageEvent = new ConsoleSessionMessageEvent(this, message);
            messageListener.onMessage(messageEvent);
        }
    }
    
    /**
     * Notifies prompt received listeners
     */
    private void alertPromptListeners()
    {
        for(ConsoleSessionPromptListener promptListener : _promptListeners)
        {
            ConsoleSessionAuthenticationEvent promptEvent = new ConsoleSessionAuthenticationEvent(this);
            promptListener.onPrompt(promptEvent);
        }
    }
}
