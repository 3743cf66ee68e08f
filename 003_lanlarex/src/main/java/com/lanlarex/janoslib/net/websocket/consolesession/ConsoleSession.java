/*
 * Drives an interactive remote console over a WebSocketClient. It answers login and password
 * prompts from the client's stored credentials, passes other stdout to listeners, and treats a
 * shell prompt at the end of the output as the end of a command. exec holds _promptLock, clears
 * the response buffer, sends the command and waits. onMessage appends stdout under the same lock
 * and notifies once the buffer ends in a prompt. A "Closed" console status, a socket close or a
 * handler exception also notifies, so a waiting exec returns early; send opens the console on
 * first use.
 */
package com.lanlarex.janoslib.net.websocket.consolesession;

import com.lanlarex.janoslib.net.websocket.WebSocketClient;
import com.lanlarex.janoslib.net.websocket.WebSocketClientErrorEvent;
import com.lanlarex.janoslib.net.websocket.WebSocketClientEvent;
import com.lanlarex.janoslib.net.websocket.WebSocketClientEventListener;
import com.lanlarex.janoslib.net.websocket.WebSocketClientMessageListener;
import com.lanlarex.janoslib.net.websocket.WebSocketClientMessageReceivedEvent;
import com.lanlarex.janoslib.net.websocket.messages.ConsoleClose;
import com.lanlarex.janoslib.net.websocket.messages.ConsoleOpen;
import com.lanlarex.janoslib.net.websocket.messages.ConsoleStdIn;
import com.lanlarex.janoslib.net.websocket.messages.Login;

import java.util.ArrayList;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ConsoleSession implements WebSocketClientEventListener, WebSocketClientMessageListener
{
    /**
     * Matches a prompt at the very end of the buffer: optional CR, '?' or LF characters, a
     * hostname of word characters and hyphens in group 1, a space, one or more /segment parts,
     * then "> ". For "file1\nrouter1 /flash> " the match starts at the newline and group 1 is
     * "router1".
     */
    private final Pattern PROMPT_PATTERN = Pattern.compile("[\\r?\\n]*([\\w-]*) (\\/\\w*)+> $");
    private final WebSocketClient _webSocketClient;
    private final ArrayList<ConsoleSessionAuthenticationListener> _authenticationListeners = new ArrayList<>();
    private final ArrayList<ConsoleSessionPromptListener> _promptListeners = new ArrayList<>();
    private final ArrayList<ConsoleSessionMessageListener> _messageListeners = new ArrayList<>();
    /**
     * Set once ConsoleOpen has been sent and cleared by close; send checks it to decide whether to
     * open first.
     */
    private boolean _isOpen;
    /**
     * Flipped on the first prompt match and never reset, so authentication success fires at most
     * once per session.
     */
    private boolean _isLoggedIn;
    /**
     * Monitor shared by exec and onMessage; it guards _response and _waitingForPrompt and carries
     * the wake-up for a waiting exec.
     */
    private final Object _promptLock = new Object();
    /**
     * Stdout gathered since the last exec reset; only exec clears it, so between exec calls it
     * keeps growing.
     */
    private final StringBuilder _response = new StringBuilder();
    private boolean _waitingForPrompt = false;
    private String _hostname = null;
    private Logger _logger = Logger.getGlobal();

    /**
     * Registers for both events and messages at once, so the session reacts to console traffic as
     * soon as it is constructed.
     */
    public ConsoleSession(WebSocketClient webSocketClient)
    {
        _webSocketClient = webSocketClient;
        _webSocketClient.addEventListener(this);
        _webSocketClient.addMessageListener(this);
    }

    /**
     * Returns this so listener registrations can be chained.
     */
    public ConsoleSession addAuthenticationListener(ConsoleSessionAuthenticationListener listener) {
        _authenticationListeners.add(listener);
        return this;
    }

    public ConsoleSession addPromptListener(ConsoleSessionPromptListener listener) {
        _promptListeners.add(listener);
        return this;
    }

    public ConsoleSession addMessageListener(ConsoleSessionMessageListener listener) {
        _messageListeners.add(listener);
        return this;
    }

    public String getHostname() {
        return _hostname;
    }

    @Override
    public void onMessage(WebSocketClientMessageReceivedEvent event) {
        try {
            JSONObject jsonMessage = event.getJsonMessage();
            if( null == jsonMessage || "".equals(jsonMessage) )
                return;

            JSONObject json = jsonMessage;
            String message = json.getString("Message");

            if ("Console Response".equalsIgnoreCase(message)) {
                String status = json.getString("Status");
                if ("Established".equalsIgnoreCase(status)) {

                } else if ("Closed".equalsIgnoreCase(status)) {
                    // A closed console will send no further prompt, so a waiting exec is woken
                    // here instead of sitting out its timeout.
                    if( null != _promptLock ) {
                        synchronized (_promptLock) {
                            _promptLock.notifyAll();
                        }
                    }
                }
            } else
                if ("Console Stdout".equalsIgnoreCase(message)) {
                String data = json.getString("Data");

                // The checks run in this order on each chunk, so a chunk that contains " login: "
                // is answered with the username and never reaches the buffer or the prompt check.
                if (data.contains(" login: ")) {
                    Login login = _webSocketClient.getLoginCredentials();
                    send(login.getUsername() + "\n");

                } else if (data.contains(" password: ")) {
                    Login login = _webSocketClient.getLoginCredentials();
                    send(login.getPassword() + "\n");

                } else if (data.contains("login failed")) {
                    // Fires on each chunk that contains "login failed", building a fresh event for
                    // each listener.
                    for (ConsoleSessionAuthenticationListener authenticationListener : _authenticationListeners ) {
                        ConsoleSessionAuthenticationEvent authenticationFailedEvent = new ConsoleSessionAuthenticationEvent(this);
                        authenticationListener.onAuthenticationFailed(authenticationFailedEvent);
                    }

                } else {
                    _logger.info("data: " + data);
                    alertMessageReceivedListeners(data);
                    // The append and the prompt check share the lock that exec holds while it
                    // resets the buffer and sends, so output cannot land between the reset and the
                    // send.
                    synchronized (_promptLock) {
                    _response.append(data);
                    // Matches against the whole buffer rather than this chunk, so a prompt split
                    // over several chunks is still found.
                    Matcher matcher = PROMPT_PATTERN.matcher(_response.toString());
                    if (matcher.find()) {
                        _hostname = matcher.group(1);
                        System.out.println("Hostname: " + _hostname);

                        if ( ! _isLoggedIn) {
                            _isLoggedIn = true;
                            for (ConsoleSessionAuthenticationListener authenticationListener : _authenticationListeners) {
                                ConsoleSessionAuthenticationEvent authenticationSuccessEvent = new ConsoleSessionAuthenticationEvent(this);
                                authenticationListener.onAuthenticationSuccess(authenticationSuccessEvent);
                            }
                        }

                        // Only a running exec gets the buffer trimmed. setLength(start) drops the
                        // prompt and the line breaks before it, so "file1\nrouter1 /> " leaves
                        // "file1" as exec's result; the nested synchronized re-enters the monitor
                        // already held.
                        if( _waitingForPrompt) {
                            System.out.println("response: " + _response);
                            int start = matcher.start();
                            _response.setLength(start);
                            synchronized (_promptLock) {
                                _promptLock.notifyAll();
                            }
                        }

                        // Prompt listeners fire on every prompt match, whether or not an exec is
                        // waiting.
                        alertPromptListeners();
                    }
                    }
                }
            }
        } catch (Exception ex) {
            //TODO: Need to be sending the error event to the listeners.
            ex.printStackTrace();
            // Any failure while handling a message wakes a waiting exec, which then returns
            // whatever had been buffered.
            synchronized (_promptLock) {
                _promptLock.notifyAll();
            }
        }
    }

    public void open() {
        System.out.println("ConsoleSession.Open: " + _isOpen);
        // The check and set run under the instance lock, so callers that race through open
        // together send ConsoleOpen only once.
        synchronized (this) {
            if (!_isOpen) {
                System.out.println("Open Console");
                ConsoleOpen consoleOpen = new ConsoleOpen();
                _webSocketClient.send(consoleOpen);
                _isOpen = true;
            }
        }
    }

    public void close() {
        if (_isOpen) {
            _webSocketClient.send(new ConsoleClose());
            _isOpen = false;
        }
    }

    public void send(String data)
    {
        // Opens the console lazily, so the first send, including the automatic login replies, also
        // issues ConsoleOpen.
        if( ! _isOpen )
            open();

        _webSocketClient.send(new ConsoleStdIn(data));
    }

    public String exec(String command)
    {
        // Default timeout of 120,000 ms; with the 30-second margin added in the overload, the real
        // wait is 150,000 ms.
        return exec(command, 120_000);
    }

    public String exec(String command, int timeout)
    {
        // The trailing newline makes the remote shell run the line.
        command = String.format("%s\n", command);
        String s;
        // Holding the lock through the reset and the send means a fast reply cannot be processed
        // before _waitingForPrompt is set and the buffer is cleared.
        synchronized (_promptLock) {
            _waitingForPrompt = true;
            _response.setLength(0);
            send(command);

            try {
                // wait releases _promptLock so onMessage can append. It returns on a notifyAll or
                // after timeout plus 30,000 ms without checking which, so on timeout the untrimmed
                // partial buffer is returned.
                _promptLock.wait(timeout + 30_000);
            } catch (InterruptedException ex) {
                // An interrupt is rethrown unchecked, so callers of exec do not have to handle
                // InterruptedException.
                throw new RuntimeException("prompt was not found in specified time", ex);
            }

            // Cleared so that later prompts do not trim the buffer or notify a waiter that has
            // already returned.
            _waitingForPrompt = false;
            s = _response.toString();
        }
        return s;
    }

    public void setLogger(Logger logger) {
        _logger = logger;
    }

    @Override
    public void onOpen(WebSocketClientEvent event) {

    }

    @Override
    public void onClose(WebSocketClientEvent event) {
        // Socket close wakes a waiting exec, which then returns the partial response.
        if( null != _promptLock ) {
            synchronized (_promptLock) {
                _promptLock.notifyAll();
            }
        }
    }

    @Override
    public void onError(WebSocketClientErrorEvent event) {

    }

    @Override
    public void onMonitorUpdate(WebSocketClientMessageReceivedEvent event) {

    }

    private void alertMessageReceivedListeners(String message)
    {
        for (ConsoleSessionMessageListener messageListener : _messageListeners )
        {
            ConsoleSessionMessageEvent messageEvent = new ConsoleSessionMessageEvent(this, message);
            messageListener.onMessage(messageEvent);
        }
    }

    private void alertPromptListeners()
    {
        for (ConsoleSessionPromptListener promptListener : _promptListeners )
        {
            ConsoleSessionAuthenticationEvent promptEvent = new ConsoleSessionAuthenticationEvent(this);
            promptListener.onPrompt(promptEvent);
        }
    }
}
