/*
 * Controls a JNIOR unit over a WebSocket client, and falls back to the telnet/FTP behaviour of the
 * superclass when the WebSocket route cannot log in. connect creates a new client, registers
 * connection and authentication listeners, and then blocks on _loggedInLock until the client is
 * logged in or no longer connected. Those listeners, login and disconnect wake that wait. After a
 * WebSocket login succeeds, the unit's serial number and host name are filled in if they are
 * unknown, and a console session is required. If any of these steps fails, _fallback is set and
 * every overridden operation delegates to the superclass.
 */
package com.lanlarex.supporter;

import com.lanlarex.janoslib.net.LoginFailedException;
import com.lanlarex.janoslib.net.beacon.JniorInfo;
import com.lanlarex.protocols.events.AuthenticationFailedEvent;
import com.lanlarex.protocols.events.AuthenticationListener;
import com.lanlarex.protocols.events.AuthenticationSuccessEvent;
import com.lanlarex.protocols.events.ConnectionEvent;
import com.lanlarex.protocols.events.ConnectionListener;
import com.lanlarex.protocols.jmpprotocol.consolesession.ConsoleSession;
import com.lanlarex.protocols.jmpprotocol.helpers.AsyncSendHelper;
import com.lanlarex.protocols.jmpprotocol.helpers.DownloadFileHelper;
import com.lanlarex.protocols.jmpprotocol.helpers.FileListing;
import com.lanlarex.janoslib.net.websocket.helpers.FileProgressErrorEvent;
import com.lanlarex.janoslib.net.websocket.helpers.FileProgressListener;
import com.lanlarex.janoslib.net.websocket.helpers.FileProgressUpdatedEvent;
import com.lanlarex.protocols.jmpprotocol.helpers.GetFileListingHelper;
import com.lanlarex.protocols.jmpprotocol.helpers.UploadFile;
import com.lanlarex.janoslib.net.websocket.messages.Login;
import com.lanlarex.janoslib.net.websocket.messages.RegistryRead;
import com.lanlarex.protocols.websockets.WebSocketClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JniorSeries4ControlConnection extends JniorSeries3ControlConnection {

	/**
	 * Stays null until the first connect, and a fresh client replaces it on each connect attempt.
	 */
	private WebSocketClient _websocketClient = null;
	/**
	 * Holds the nonce from the last failed authentication so that the next login call can send it
	 * back.
	 */
	private String _loginNonce = null;
	/**
	 * Set only in initWebSocketClient, and it is never cleared, so once true every overridden
	 * operation keeps using the superclass path.
	 */
	private boolean _fallback = false;
	/**
	 * _wasConnected becomes true after the first WebSocket login succeeds, and from then on
	 * connect refuses further attempts unless allowReconnect(true) has been called.
	 */
	private boolean _wasConnected, _allowReconnect;

	protected JniorSeries4ControlConnection(final JniorInfo targetJniorInfo,
			final Logger logger) {
		super(targetJniorInfo, logger);
		System.out.println("_websocketClient = " + _websocketClient);
	}

	@Override
	public boolean isLoggedIn() {
		if (_fallback) return super.isLoggedIn();
		return _websocketClient.isLoggedIn();
	}

	@Override
	public boolean isCommandConnectionConnected() {
		if (_fallback) return super.isCommandConnectionConnected();
		// The null check lets this be called before connect has created a client.
		return null != _websocketClient && _websocketClient.isConnected();
	}

	@Override
	public boolean connect() {
		if (_wasConnected && !_allowReconnect) {
			return false;
		}
		return initWebSocketClient();
	}

	@Override
	public void allowReconnect(boolean b) {
		_allowReconnect = b;
	}

	/**
	 * connect waits on this monitor, and it is notified on authentication success, on close and by
	 * disconnect. An authentication failure does not notify it, so connect keeps waiting until a
	 * later login succeeds or the socket closes.
	 */
	private final Object _loggedInLock = new Object();

	private boolean initWebSocketClient() {
		_logger.info("Use Websockets for " + _targetJniorInfo.IpAddress);

		// Opens the WebSocket on port 80 of the target address, using the stored username and
		// password.
		_websocketClient = new WebSocketClient(_targetJniorInfo.IpAddress, 80);
		_websocketClient.setCredentials(_targetJniorInfo.Username,
				_targetJniorInfo.Password);
		_websocketClient.addConnectionListener(new ConnectionListener() {
			public void onConnecting(ConnectionEvent e) {
			}

			public void onConnected(ConnectionEvent e) {
				_connectionNotifier.notifyConnected(e);
			}

			public void onClosed(ConnectionEvent e) {
				System.out.println("closed.");
				_connectionNotifier.notifyClosed(e);
				synchronized (_loggedInLock) {
					_loggedInLock.notify();
				}
			}

			public void onError(ConnectionEvent e, Exception error) {
				try {
					System.out.println("error");
					_connectionNotifier.notifyError(e);
				} catch (Exception ex) {
					Logger.getLogger(JniorSeries4ControlConnection.class.getName()).log(
							Level.SEVERE, null, ex);
				}
			}
		});
		_websocketClient.addAuthenticationListener(new AuthenticationListener() {
			public void onAuthenticaionFailed(AuthenticationFailedEvent event) {
				_logger.info("Websocket authentication failed!");
				// Keeps the nonce so that the retry sent by login can answer the same challenge.
				_loginNonce = event.getNonce();
				_authenticationNotifier.notifyAuthenticationFailed(new
						JniorControlConnectionAuthenticationEvent(_this));
			}

			public void onAuthenticationSuccess(AuthenticationSuccessEvent event) {
				_logger.info("Websocket authentication success!");
				_authenticationNotifier.notifyAuthenticationSuccess(new
						JniorControlConnectionAuthenticationEvent(_this));
				synchronized (_loggedInLock) {
					_loggedInLock.notify();
				}
			}
		});
		_websocketClient.connect();
		// The loop checks its conditions again after every wakeup, because notify also fires on
		// close, and a wakeup from interruption carries no state change.
		synchronized (_loggedInLock) {
			// loop as threads may be stopped for other reasons
			while (null != _websocketClient
					&& _websocketClient.isConnected()
					&& !_websocketClient.isLoggedIn()) {
				try {
					_logger.info("Websocket wait for login");
					_loggedInLock.wait(); // no timeout so we wait for user interactions
					if (isLoggedIn()) {
						_logger.info("Websocket logged in!");
					}
				} catch (InterruptedException e) {
					// nothing to do
				}
			}
		}
		_logger.info(String.format("is logged in: %s", _websocketClient.isLoggedIn()));
		if (_websocketClient.isLoggedIn()) {
			_wasConnected = true;
			// init serial number and host name
			if (0 == _targetJniorInfo.getSerialNumber()) {
				String key = "$serialnumber";
				RegistryRead serialNumRegMsg = new RegistryRead(key);
				AsyncSendHelper.send(_websocketClient, serialNumRegMsg);
				Object regObj = serialNumRegMsg.getKeys().get(key);
				_targetJniorInfo.setSerialNumber(Integer.parseInt(String.valueOf(regObj)));
				key = "ipconfig/hostname";
				RegistryRead hostNameRegMsg = new RegistryRead(key);
				AsyncSendHelper.send(_websocketClient, hostNameRegMsg);
				regObj = hostNameRegMsg.getKeys().get(key);
				_targetJniorInfo.Hostname = String.valueOf(regObj);
			}

			_logger.info("get console session");
			// Even after a successful login, a null console session leads into the fallback below,
			// because send and exec depend on that session.
			ConsoleSession consoleSession = _websocketClient.getConsoleSession();
			if (null != consoleSession) {
				_logger.info("console session is open and logged in");
				return true;
			}
		}
		// fallback to telnet/ftp
		_fallback = !_abort;
		if (_fallback) {
			_logger.warning("  fallback to telnet and ftp method");
			try {
				// The WebSocket is closed before switching, so that only the telnet/FTP connection
				// stays open.
				if (_websocketClient.isConnected()) {
					_websocketClient.close();
				}
			} catch (Exception ex) {
				// it's ok
			}
			return super.connect();
		}
		return false;
	}

	@Override
	public void disconnect() throws IOException {
		if (_fallback) {
			super.disconnect();
			return;
		}
		if (null != _websocketClient && _websocketClient.isConnected()) {
			try {
				_websocketClient.close();

				if (_websocketClient.isConnected()) {
					_logger.severe("  websocket client did not disconnect");
				} else {
					_logger.info("  websocket client disconnected");
				}
			} catch (Exception ex) {
				// it's ok
			}
			// Wakes a connect that is blocked in wait, so it can see the closed state and return.
			synchronized (_loggedInLock) {
				// just to be sure the connect method doesn't stay stuck
				_loggedInLock.notify();
			}
		}
	}

	@Override
	public boolean login(String userName, String password) throws LoginFailedException {
		try {
			if (_websocketClient.isConnected()) {
				_logger.info(String.format("login for %s", _targetJniorInfo.IpAddress));
				_websocketClient.send(new Login(userName, password, _loginNonce));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

	@Override
	public FileListing[] listFiles(String directory) throws IOException {
		if (_fallback) return super.listFiles(directory);
		GetFileListingHelper getFileListingHelper = new GetFileListingHelper(
				_websocketClient, directory);
		ArrayList<FileListing> fileListings = getFileListingHelper.getFiles();
		return fileListings.toArray(new FileListing[fileListings.size()]);
	}

	@Override
	public void send(String string) throws Exception {
		if (_fallback) {
			super.send(string);
			return;
		}
		_websocketClient.getConsoleSession().send(string);
	}

	@Override
	public String exec(String command) throws Exception {
		// Passes the default timeout of 120000 on to the two-argument overload.
		return exec(command, 120000);
	}

	@Override
	public String exec(String command, final int timeout) throws Exception {
		if (_fallback) return super.exec(command, timeout);
		return _websocketClient.getConsoleSession().exec(command);
	}

	@Override
	public boolean retrieveFile(String remotePath, final FileOutputStream fileOutputStream)
			throws IOException {
		if (_fallback) return super.retrieveFile(remotePath, fileOutputStream);

		boolean success = true;
		try {
			DownloadFileHelper downloadFileHelper = new DownloadFileHelper(
					_websocketClient, remotePath);

			downloadFileHelper.addFileProgressListener(new FileProgressListener() {
				@Override
				public void fileProgressUpdated(FileProgressUpdatedEvent event) {
					// The cast truncates the percentage, so 99.7 is logged as 99%.
					_logger.info(String.format("    <--- %s: %d%%",
							event.getRemotePath(), (int) event.getPercent()));
				}

				@Override
				public void fileProgressError(FileProgressErrorEvent event) {
					_logger.severe(event.getError());
				}
			});
			byte[] contents = downloadFileHelper.getContents();
			if (null == contents) {
				return false;
			}
			fileOutputStream.write(contents);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			fileOutputStream.flush();
			fileOutputStream.close();
		}
		return success;
	}

	@Override
	public boolean storeFile(String destinationPath, File file) throws IOException {
		if (_fallback) return super.storeFile(destinationPath, file);

		UploadFile uploadHelper = new UploadFile(_websocketClient, file, destinationPath);
		uploadHelper.addFileProgressListener(new FileProgressListener() {
			@Override
			public void fileProgressUpdated(FileProgressUpdatedEvent event) {
				// %.0f rounds the percentage, so 99.7 is logged as 100%.
				_logger.info(String.format("    ---> %s: %.0f%%",
						event.getRemotePath(), event.getPercent()));
			}

			@Override
			public void fileProgressError(FileProgressErrorEvent event) {
				_logger.severe(event.getError());
			}
		});
		return uploadHelper.putContents();
	}
}
