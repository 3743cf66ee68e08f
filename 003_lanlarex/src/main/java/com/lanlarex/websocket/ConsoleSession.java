/*
 * Runs a remote console over a WebSocketClient. It logs in by answering the login and password
 * prompts found in console output, then lets callers run commands and wait for the next shell
 * prompt. onMessage runs on the client's reading thread and appends output to _response under
 * _promptLock. exec clears the buffer, sends a command and waits on that lock until a prompt is
 * seen or time runs out. The first prompt marks the session logged in, and every prompt notifies
 * the prompt listeners.
 */
package com.lanlarex.websocket;

import com.lanlarex.websocket.messages.ConsoleClose;
import com.lanlarex.websocket.messages.ConsoleOpen;
import com.lanlarex.websocket.messages.ConsoleStdIn;
import com.lanlarex.websocket.messages.Login;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ConsoleSession implements WebSocketClientMessageListener {

	/**
	 * Matches a prompt at the very end of the buffer: word characters or dashes, a space, one or
	 * more parts each led by "/", then "> ". For "host1 /temp> ", group 1 is "host1".
	 */
	private static final Pattern PROMPT_PATTERN = Pattern.compile("[\\r?\\n]*([\\w-]*) (\\/\\w*)+> $");

	private final WebSocketClient _webSocketClient;
	private final ArrayList<ConsoleSessionAuthenticationListener> _authenticationListeners = new ArrayList<>();
	private final ArrayList<ConsoleSessionPromptListener> _promptListeners = new ArrayList<>();
	private boolean _isOpen;
	private boolean _isLoggedIn;
    private final Object _promptLock = new Object();
    private final StringBuilder _response = new StringBuilder();
    private boolean _waitingForPrompt = false;
	private String _hostname = null;

	public ConsoleSession(WebSocketClient webSocketClient) {
		_webSocketClient = webSocketClient;
		// Registering here routes the client's dispatched JSON messages to onMessage.
		_webSocketClient.addMessageListener(this);
	}

	public ConsoleSession addAuthenticationListener(ConsoleSessionAuthenticationListener listener) {
		_authenticationListeners.add(listener);
		return this;
	}

	public ConsoleSession addPromptListener(ConsoleSessionPromptListener listener) {
		_promptListeners.add(listener);
		return this;
	}

	public String getHostname() {
		return _hostname;
	}

	@Override
	public void onMessage(WebSocketClientMessageReceivedEvent event) {
        try {
            JSONObject jsonMessage = event.getJsonMessage();
            if(null == jsonMessage || "".equals(jsonMessage)) {
                return;
            }

            JSONObject json = jsonMessage;
            String message = json.getString("Message");
            if("Console Response".equalsIgnoreCase(message)) {
                String status = json.getString("Status");
                if("Established".equalsIgnoreCase(status)) {
                }
                else if("Closed".equalsIgnoreCase(status)) {
                }
            }
            else if("Console Stdout".equalsIgnoreCase(message)) {
				String data = json.getString("Data");
				// Credentials come from the Login last given to the client's login. Each answer
				// ends with a newline so the console takes it as entered.
				if(data.contains(" login: ")) {
					// the jnior is requesting login id
					Login login = _webSocketClient.getLoginCredentials();
					send(login.getUsername() + "\n");
				}
				else if(data.contains(" password: ")) {
					Login login = _webSocketClient.getLoginCredentials();
					send(login.getPassword() + "\n");
				}
				else if(data.contains("login failed")) {
					for(ConsoleSessionAuthenticationListener authenticationListener : _authenticationListeners) {
						ConsoleSessionAuthenticationFailedEvent authenticationFailedEvent = new ConsoleSessionAuthenticationFailedEvent(this);
						authenticationListener.onAuthenticationFailed(authenticationFailedEvent);
					}
				}
				else {
					synchronized(_promptLock) {
					// Output piles up across messages, so a prompt split over several messages is
					// still found. The buffer is only cut back while exec waits.
					_response.append(data);

					// check for prompt
					Matcher matcher = PROMPT_PATTERN.matcher(_response.toString());
					if(matcher.find()) {
						// save the hostname
						_hostname = matcher.group(1);
System.out.println("Hostname: " + _hostname);

						// successfully logged in
						if(!_isLoggedIn) {
							// Set only once, so success listeners fire for the first prompt and
							// never again.
							_isLoggedIn = true;
							for(ConsoleSessionAuthenticationListener authenticationListener : _authenticationListeners) {
								ConsoleSessionAuthenticationSuccessEvent authenticationSuccessEvent = new ConsoleSessionAuthenticationSuccessEvent(this);
								authenticationListener.onAuthenticationSuccess(authenticationSuccessEvent);
							}
						}

				if(_waitingForPrompt) {
System.out.println("response: " + _response);
					int start = matcher.start();
					// Cutting at the match start drops the prompt and the line breaks before it.
					// For example, "ok\r\nhost1 /temp> " becomes "ok".
					_response.setLength(start);
					synchronized(_promptLock) {
						// notifyAll only marks exec runnable; exec resumes after this thread
						// leaves both synchronized blocks.
						_promptLock.notifyAll();
					}
				}

						// notify the prompt listeners on a separate thread
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Runs on its own thread so listeners neither hold _promptLock nor
								// stall the reading thread. A listener that called exec on the
								// reading thread could never receive its prompt.
								for(ConsoleSessionPromptListener promptListener : _promptListeners) {
									ConsoleSessionAuthenticationFailedEvent promptEvent = new ConsoleSessionAuthenticationFailedEvent(ConsoleSession.this);
									promptListener.onPrompt(promptEvent);
								}
							}
						}).start();
					}
					}

				}
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Wakes any waiting exec so it returns the output gathered so far instead of waiting
            // out its timeout.
            synchronized(_promptLock) {
                _promptLock.notifyAll();
            }
        }
	}

	public void open() {
System.out.println("ConsoleSession.Open: " + _isOpen);
		// The lock stops two callers from both sending ConsoleOpen before _isOpen is set.
		synchronized(this) {
			if(!_isOpen) {
System.out.println("Open Console");
				ConsoleOpen consoleOpen = new ConsoleOpen();
				_webSocketClient.send(consoleOpen);
				_isOpen = true;
			}
		}
	}

	public void close() {
		if(_isOpen) {
			_webSocketClient.send(new ConsoleClose());
			_isOpen = false;
		}
	}

	public void send(String data) {
		if(!_isOpen) {
			open();
		}

		_webSocketClient.send(new ConsoleStdIn(data));
	}

	public String exec(String data) {
		// The default of 120000 ms plus the 30000 ms that exec adds means a wait of at most 150 s.
		return exec(data, 120000);
	}

    public String exec(String data, int timeout) {
        synchronized(_promptLock) {
            _waitingForPrompt = true;
            // Clearing first drops leftover output, including prompts nobody waited for, so the
            // result holds only this command's output.
            _response.setLength(0);
            send(data);

            try {
                // wait releases _promptLock so onMessage can append. If time runs out with no
                // prompt found, whatever has arrived is returned untrimmed.
                _promptLock.wait(timeout + 30000);
            }
            catch (InterruptedException ex) {
                throw new RuntimeException("prompt was not found in specified time", ex);
            }

            // Cleared before the lock is released, so later output is buffered without being cut
            // back or waking anyone.
            _waitingForPrompt = false;
            return _response.toString();
        }
    }
}
