/*
 * Drives a telnet session on port 23 over a TcpConnection. It scans each received chunk for the
 * login prompt, the password prompt, a rejection or a shell prompt, and wakes the threads that
 * wait on one lock per stage. login sends the username and password once each prompt has been
 * seen, waiting up to five seconds per stage. exec sends a command, waits for the next shell
 * prompt and returns the text gathered before it. send reconnects and logs in when the connection
 * is closed, and listener callbacks run on new threads so the reader thread is not blocked.
 */
package com.lanlarex.janoslib.net;

import com.lanlarex.supporter.RollingLog;

import java.util.EventObject;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TelnetClient implements TcpConnectionListener
{
    private static final Logger LOGGER = RollingLog.getLogger(TelnetClient.class.getSimpleName());
    private final static int PORT = 23;
    /**
     * Matches a shell prompt: a host name of word characters and hyphens, a space, one or more
     * /segments, then "> "; for "\r\nunit-1 /flash> " group 1 is unit-1.
     */
    private final static Pattern PROMPT_PATTERN = Pattern.compile("[\\r?\\n]*([\\w-]*) (\\/\\w*)+> ");
    private final TcpConnection _tcpConnection = new TcpConnection();
    /**
     * Text received since the last reset; guarded by WAITING_FOR_PROMPT_LOCK and cut back to the
     * start of each prompt match.
     */
    private final StringBuilder _response = new StringBuilder();
    /**
     * Each stage of the login and exec handshakes has its own monitor; bytesReceived notifies it
     * and login or exec waits on it.
     */
    private final Object WAITING_FOR_USERNAME_LOCK = new Object();
    private final Object WAITING_FOR_PASSWORD_LOCK = new Object();
    private final Object WAITING_FOR_PROMPT_LOCK = new Object();
    private final Object WAITING_FOR_NEW_CREDENTIALS_LOCK = new Object();
    private String _hostAddressString;
    private boolean _isOpen;
    private boolean _isLoggedIn;
    private boolean _loginFailed;
    /**
     * These two flags record that the matching prompt has arrived, not that the client is waiting;
     * login checks them before and after waiting so that a prompt that came early is not missed.
     */
    private boolean _waitingForUsername;
    private boolean _waitingForPassword;
    /**
     * Set when a prompt arrives while already logged in; it lets exec skip waiting if the reply
     * came before exec took the lock.
     */
    private boolean _replyReceived;
    private String _hostname;
    /**
     * Default credentials, used by login() and by send's automatic login until login or
     * setCredentials replaces them.
     */
    private String _username = "jnior";
    private String _password = "jnior";
    private TelnetClientAuthenticationListener _authenticationListener;

    public TelnetClient(String hostAddressString)
    {
        _hostAddressString = hostAddressString;
        // added once: a reconnect (after a reboot) must not hear each reply twice
        _tcpConnection.addConnectionListener(this);
    }

    public String getHostAddress()
    {
        return _hostAddressString;
    }

    public String getHostname()
    {
        return _hostname;
    }

    public boolean isConnected()
    {
        return _isOpen;
    }

    public boolean isLoggedIn()
    {
        return _isLoggedIn;
    }

    /**
     * sets the login credentials to use on authentication failure
     * to be used in response to authentication failure callback.
     *
     * @param userName the login user name
     * @param password the login password
     */
    public void setCredentials(String userName, String password)
    {
        synchronized (WAITING_FOR_NEW_CREDENTIALS_LOCK)
        {
            System.out.println("set credentials");
            _username = userName;
            _password = password;

            // Wakes a login call that is waiting up to 60 seconds after a rejection; that call
            // returns false, and send then retries with these credentials.
            WAITING_FOR_NEW_CREDENTIALS_LOCK.notifyAll();
            System.out.println("new credentials supplied");
        }
    }

    public TelnetClient setAuthenticationListener(TelnetClientAuthenticationListener listener)
    {
        _authenticationListener = listener;
        return this;
    }

    public String getConnectionInfo()
    {
        return _tcpConnection.getConnectionInfo();
    }

    public boolean connect(String hostAddressString) throws Exception
    {
        _hostAddressString = hostAddressString;

        // connect fires connectionEstablished, which sets _isOpen, before it returns true; it
        // returns false without a socket when the address is 0.0.0.0.
        _tcpConnection.setHostInformation(hostAddressString, PORT);

        return _tcpConnection.connect();
    }

    public void disconnect()
    {
        _isOpen = false;
        _isLoggedIn = false;
        _waitingForUsername = false;
        _waitingForPassword = false;

        // connectionClosed fires only if a socket was open, so the flags are cleared here as well.
        _tcpConnection.close(true);
    }

    @Override
    public void connectionAttempt(EventObject evt)
    {
        TcpConnection tcpConnection = (TcpConnection) evt.getSource();
        String clientInfo = tcpConnection.getConnectionInfo();

        System.out.println(clientInfo + " telnet attempt");
    }

    @Override
    public void connectionEstablished(EventObject evt)
    {
        TcpConnection tcpConnection = (TcpConnection) evt.getSource();
        String clientInfo = tcpConnection.getConnectionInfo();

        System.out.println(clientInfo + " telnet connected");
        _isOpen = true;
    }

    @Override
    public void connectionClosed(EventObject evt)
    {
        TcpConnection tcpConnection = (TcpConnection) evt.getSource();
        String clientInfo = tcpConnection.getConnectionInfo();

        System.out.println(clientInfo + " telnet closed");

        // Wakes a waiting login or exec before its timeout runs out.
        synchronized (WAITING_FOR_PROMPT_LOCK)
        {
            WAITING_FOR_PROMPT_LOCK.notifyAll();
        }

        _isOpen = false;
        _isLoggedIn = false;
        _waitingForUsername = false;
        _waitingForPassword = false;
    }

    @Override
    public void bytesReceived(BytesReceivedEvent evt)
    {
        TcpConnection tcpConnection = (TcpConnection) evt.getSource();
        String clientInfo = tcpConnection.getConnectionInfo();

        String message = new String(evt.getBytes(), evt.getOffset(), evt.getLength());
        System.out.println(clientInfo + " received " + message);

        // Only the first matching branch acts on a chunk; a prompt already seen is skipped, so a
        // repeated login: text falls through to the later branches.
        if (!_waitingForUsername && message.contains("login:"))
        {
            synchronized (WAITING_FOR_USERNAME_LOCK)
            {
                _waitingForUsername = true;

                System.out.println(String.format("notify %s username lock", getConnectionInfo()));
                WAITING_FOR_USERNAME_LOCK.notifyAll();
            }
        } else if (!_waitingForPassword && message.contains("password:"))
        {
            synchronized (WAITING_FOR_PASSWORD_LOCK)
            {
                _waitingForPassword = true;

                System.out.println(String.format("notify %s password lock", getConnectionInfo()));
                WAITING_FOR_PASSWORD_LOCK.notifyAll();
            }
        }else if (message.contains("Login incorrect."))
        {
            _loginFailed = true;
            // Clearing the prompt flags makes the next login() wait for a fresh "login:" prompt,
            // unless it came in this same chunk after the rejection.
            _waitingForPassword = false;
            synchronized (WAITING_FOR_USERNAME_LOCK)
            {
                // For "Login incorrect.\r\nlogin: " the flag becomes true, because login: appears
                // after the rejection text.
                _waitingForUsername = message.indexOf("login:", message.indexOf("Login incorrect.")) >= 0;
            }

            // The failure callback runs on its own thread so that a listener that calls
            // setCredentials or login does not block this reader thread.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    TelnetClientAuthenticationFailedEvent authenticationFailedEvent = new TelnetClientAuthenticationFailedEvent(TelnetClient.this);

                    if (null != _authenticationListener)
                    {
                        _authenticationListener.onAuthenticationFailed(authenticationFailedEvent);
                    }
                }
            }).start();

            synchronized (WAITING_FOR_PROMPT_LOCK)
            {
                System.out.println(String.format("notify %s prompt lock", getConnectionInfo()));

                // Wakes login's final wait; with _loginFailed set it takes the failure branch.
                WAITING_FOR_PROMPT_LOCK.notifyAll();
            }
        }else
        {
          synchronized (WAITING_FOR_PROMPT_LOCK)
          {
            // Chunks accumulate until a prompt appears, so a prompt split across reads is still
            // found.
            _response.append(message);

            System.out.println("prompt found in response: |" + _response.toString() + "|");

            Matcher matcher = PROMPT_PATTERN.matcher(_response.toString());

            if (matcher.find())
            {
              // Held for the whole prompt, so that login() and exec() never see the logged-in flag
              // without the cut response and the host name
              synchronized (WAITING_FOR_PROMPT_LOCK)
              {
                // A prompt after login ends the reply that exec() waits for.
                _replyReceived = _isLoggedIn;

                if (!_isLoggedIn)
                {
                    // A prompt seen before login counts as success and clears any earlier failure.
                    _loginFailed = false;
                    _isLoggedIn = true;

                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            TelnetClientAuthenticationSuccessEvent authenticationSuccessEvent = new TelnetClientAuthenticationSuccessEvent(TelnetClient.this);

                            if (null != _authenticationListener)
                            {
                                _authenticationListener.onAuthenticationSuccess(authenticationSuccessEvent);
                            }
                        }
                    }).start();

                }

                // the prompt starts with the host name
                _hostname = matcher.group(1);
                int start = matcher.start();

                // Drops the prompt and anything after it, leaving the reply text; e.g.
                // "out\r\nunit-1 /flash> " keeps "out".
                _response.setLength(start);

                synchronized (WAITING_FOR_PROMPT_LOCK)
                {
                    System.out.println(String.format("notify %s prompt lock", getConnectionInfo()));

                    WAITING_FOR_PROMPT_LOCK.notifyAll();
                }
              }
            }
          }
        }
    }

    public boolean login() throws LoginFailedException
    {
        return login(_username, _password);
    }

    public boolean login(String username, String password) throws LoginFailedException
    {
        // Stored first, so a later login() retry reuses them even when this attempt fails.
        _username = username;
        _password = password;

        try
        {
            if (_isLoggedIn)
            {
                return true;
            }

            synchronized (WAITING_FOR_USERNAME_LOCK)
            {
                // The flag is checked under the same lock that bytesReceived holds while setting
                // it, so a prompt arriving between the check and the wait is not lost.
                if (!_waitingForUsername)
                {
                    System.out.println(String.format("wait for %s username lock", getConnectionInfo()));

                    WAITING_FOR_USERNAME_LOCK.wait(5000);
                }
            }

            // Checked again after the wait because wait also returns on timeout.
            if (!_waitingForUsername)
            {
                throw new RuntimeException("Did not receive login prompt");
            }

            synchronized (WAITING_FOR_PROMPT_LOCK)
            {
                // Discards text received so far so that an earlier chunk cannot take part in the
                // shell prompt search.
                _response.setLength(0);
            }

            send(username + "\n");

            synchronized (WAITING_FOR_PASSWORD_LOCK)
            {
                if (!_waitingForPassword)
                {
                    System.out.println(String.format("wait for %s password lock", getConnectionInfo()));

                    WAITING_FOR_PASSWORD_LOCK.wait(5000);
                }
            }

            if (!_waitingForPassword)
            {
                throw new RuntimeException("Did not receive password prompt");
            }

            synchronized (WAITING_FOR_PROMPT_LOCK)
            {
                _response.setLength(0);
            }

            send(password + "\n");

            synchronized (WAITING_FOR_PROMPT_LOCK)
            {
                // Skips the wait if the prompt already arrived; otherwise a prompt or a rejection
                // wakes it, or five seconds pass.
                if (!_isLoggedIn)
                {
                    System.out.println(String.format("wait for %s prompt lock", getConnectionInfo()));

                    WAITING_FOR_PROMPT_LOCK.wait(5000);
                }
            }

            if (!_loginFailed)
            {

                if (!_isLoggedIn)
                {
                    throw new RuntimeException("Did not receive prompt");
                }

                // Text shown after the password is not part of any command reply.
                synchronized (WAITING_FOR_PROMPT_LOCK)
                {
                    _response.setLength(0);
                }

                return true;

            }else
            {
                // The prompt flags were cleared when the rejection arrived, so the next login()
                // waits for a fresh "login:" prompt.

                if(null == _authenticationListener)
                {
                    throw new LoginFailedException("Login Failed");
                }else
                {
                    // wait for new credentials
                    synchronized (WAITING_FOR_NEW_CREDENTIALS_LOCK)
                    {
                        System.out.println(String.format("wait for new credentials  ", getConnectionInfo()));
                        // Waits up to 60 seconds for setCredentials, then falls through to return
                        // false whether or not new ones came.
                        WAITING_FOR_NEW_CREDENTIALS_LOCK.wait(60000);
                        System.out.println(String.format("new credentials supplied", getConnectionInfo()));
                    }
                }
            }
        } catch (Exception ex)
        {
            LOGGER.log(Level.SEVERE, null, ex);
            // Every failure, including a missed prompt or an interrupted wait, comes out as
            // LoginFailedException naming the host.
            throw new LoginFailedException("failed to log in to " + _hostAddressString);
        }

        return false;
    }

    public void send(String text) throws Exception
    {
        if (!_isOpen)
        {
            // A closed session is reopened and logged in before the text goes out; a failed login
            // is retried once, using any credentials setCredentials supplied meanwhile.
            if (connect(_hostAddressString))
            {
                if (!login())
                {
                    System.out.println("retry the login");

                    login();
                }
            }
        }

        System.out.println(_tcpConnection.getConnectionInfo() + " send: " + text);

        // The text is encoded in the platform default charset.
        _tcpConnection.send(text.getBytes());
    }

    public String exec(String command) throws Exception
    {
        // Default timeout of 120000 ms, two minutes.
        return exec(command, 120000);
    }

    public String exec(String command, int timeout) throws Exception
    {
        synchronized (WAITING_FOR_PROMPT_LOCK)
        {
            // Reset under the prompt lock so that a prompt from an earlier reply cannot count for
            // this command.
            _response.setLength(0);
            _replyReceived = false;
        }

        send(String.format("%s\r\n", command));

        synchronized (WAITING_FOR_PROMPT_LOCK)
        {
            try
            {
                long timeoutExpire = System.currentTimeMillis() + timeout;
                // If the prompt came in before this lock was taken, no wait is needed.
                if (!_replyReceived)
                {
                    WAITING_FOR_PROMPT_LOCK.wait(timeout);
                }

                // The timeout is judged by the clock, not by how wait returned, so a wake-up by
                // connectionClosed or a rejection before the deadline returns the text gathered so
                // far.
                if (System.currentTimeMillis() >= timeoutExpire)
                {
                    throw new RuntimeException(command + " command timed out");
                }

            } catch (InterruptedException ex)
            {
                throw new RuntimeException(command + " command was interrupted", ex);
            }

            String response = _response.toString();

            // When the response starts with the echo, that many characters are cut from the front.
            // For example, exec("ps") on "ps\r\nout" returns "\r\nout".
            if (response.startsWith(command))
            {
                response = response.substring(command.length()); // skip the echo of the command we're replying to
            }

            return response;
        }
    }
}
