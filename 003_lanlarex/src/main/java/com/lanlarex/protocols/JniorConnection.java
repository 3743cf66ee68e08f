/*
 * Base TCP connection to a JNIOR host that owns the socket, the streams and the event notifiers
 * for connection and authentication. connect runs a fixed sequence: it fires connecting, opens the
 * socket, creates the streams, then calls the subclass hooks connected() and runReceiverThread(),
 * and finally fires connected. Any failure closes the socket and rethrows. Subclasses supply the
 * protocol through connected, runReceiverThread and getMessage, and they use the protected streams
 * and _inputBuffer.
 */
package com.lanlarex.protocols;

import com.lanlarex.protocols.events.AuthenticationListener;
import com.lanlarex.protocols.events.AuthenticationNotifier;
import com.lanlarex.protocols.events.ConnectionEvent;
import com.lanlarex.protocols.events.ConnectionListener;
import com.lanlarex.protocols.events.ConnectionNotifier;
import com.lanlarex.protocols.jmpprotocol.Credentials;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public abstract class JniorConnection
{
	public static final Credentials DEFAULT_CREDENTIALS = new Credentials("jnior", "jnior");

	private String _hostAddress;
	private int _port;
	protected Socket _socket;
	
	/**
	 * A fixed 32-byte buffer shared with subclasses.
	 */
	protected byte[] _inputBuffer = new byte[32];
	
	protected DataInputStream _dataInputStream;
	protected OutputStream _outputStream;

	protected final ConnectionNotifier _connectionNotifier;

	protected final AuthenticationNotifier _authenticationNotifier;
	/**
	 * This flag is only stored here; subclasses decide whether DEFAULT_CREDENTIALS are tried.
	 */
	protected boolean _attemptDefaultCredentials;

	public JniorConnection()
	{
		_connectionNotifier = new ConnectionNotifier();
		_authenticationNotifier = new AuthenticationNotifier();
	}

	public JniorConnection(String hostAddress, int port)
	{
		this();
		_hostAddress = hostAddress;
		_port = port;
	}

	public String getHostAddress()
	{
		return _hostAddress;
	}

	public int getPort()
	{
		return _port;
	}

	public String getClientString()
	{
		return String.format("%s:%d", _hostAddress, _port);
	}

	public void addConnectionListener(ConnectionListener listener)
	{
		_connectionNotifier.addEventListener(listener);
	}

	public void removeConnectionListener(ConnectionListener listener)
	{
		_connectionNotifier.removeEventListener(listener);
	}

	public void addAuthenticationListener(AuthenticationListener listener)
	{
		_authenticationNotifier.addEventListener(listener);
	}

	public void removeAuthenticationListener(AuthenticationListener listener)
	{
		_authenticationNotifier.removeEventListener(listener);
	}

	public void setAttemptDefaultCredentials(boolean attemptDefaultCredentials)
	{
		_attemptDefaultCredentials = attemptDefaultCredentials;
	}

	public void connect()
	{
		// The default connect timeout is 5000 ms.
		connect(5000);
	}

	public void connect(int timeout)
	{
		// A second connect on a live socket returns at once and fires no events.
		if (isConnected())
		{
			return;
		}

		try
		{
			_connectionNotifier.fireConnectionConnecting(new ConnectionEvent(this));

			_socket = new Socket();
			_socket.connect(new InetSocketAddress(_hostAddress, _port), timeout);
			// The read timeout is 15000 ms. Blocking reads on _dataInputStream then throw
			// SocketTimeoutException instead of hanging.
			_socket.setSoTimeout(15000);
			// The streams must exist before connected() and the receiver thread run, since both
			// come after this call.
			createStreams();

			connected();

			runReceiverThread();

			_connectionNotifier.fireConnectionConnected(new ConnectionEvent(this));
		}
		catch (Exception ex)
		{
			try
			{
				// Errors from the cleanup are swallowed so that the RuntimeException wraps the
				// failure that caused it.
				close();
			}
			catch (Exception closeEx)
			{
				// the original failure is the one reported
			}
			throw new RuntimeException("Unable to connect to " + toString(), ex);
		}
	}

	protected abstract void connected()
			throws Exception;

	public synchronized void close()
			throws Exception
	{
		// Clearing _socket makes a repeated close a no-op, so the closed event fires at most once
		// per connection.
		if (null != _socket)
		{
			_socket.close();
			_socket = null;
			_connectionNotifier.fireConnectionClosed(new ConnectionEvent(this));
		}
	}

	public boolean isConnected()
	{
		// A closed or never-opened connection reports false because _socket is null.
		return null != _socket && _socket.isConnected();
	}

	protected void createStreams()
	{
		try
		{
			_dataInputStream = new DataInputStream(_socket.getInputStream());

			_outputStream = _socket.getOutputStream();
		}
		catch (IOException ex)
		{
			throw new RuntimeException("unable to create streams", ex);
		}
	}

	protected abstract void runReceiverThread();

	protected abstract byte[] getMessage();

	@Override
	public String toString()
	{
		String s = String.format("%s:%d", _hostAddress, _port);
		if (isConnected())
		{
			s += String.format(" using local port: %d", _socket.getLocalPort());
		}

		return s;
	}
}
