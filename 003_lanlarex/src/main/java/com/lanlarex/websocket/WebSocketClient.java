package com.lanlarex.websocket;

import com.lanlarex.janoslib.utils.NetworkUtils;
import com.lanlarex.websocket.messages.JniorMessage;
import com.lanlarex.websocket.messages.Login;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * A WebSocket client over a plain Socket. It sends the HTTP upgrade, then reads frames on its own
 * thread. Complete text messages are parsed as JSON and routed by their "Message" field.
 */
public class WebSocketClient implements Runnable {

	private final String _host;
	private final int _port;
	private final StringBuilder _stringBuilder = new StringBuilder();
	private final ByteArrayOutputStream _messageBytes = new ByteArrayOutputStream();
	private Socket _client;
	private Thread _thread;
	private InputStream _inputStream;
	private DataInputStream _dataInputStream;
	private OutputStream _outputStream;
	private boolean _connected = false;
	private boolean _gracefulClose;
	private final byte[] _readBuffer = new byte[4096];
	private byte[] _writeBuffer = new byte[4096];
	private WebSocketClientEventListener _listener;
	private final ArrayList<WebSocketClientAuthenticationListener> _authenticationListeners = new ArrayList<WebSocketClientAuthenticationListener>();
	private final ArrayList<WebSocketClientMessageListener> _messageListeners = new ArrayList<WebSocketClientMessageListener>();
	/**
	 * One-shot listeners for the reply whose Meta.Hash matches a message sent with a listener.
	 */
	private final HashMap<String, WebSocketClientMessageListener> _responseListeners = new HashMap<String, WebSocketClientMessageListener>();
	private Login _login;
	private JSONObject _monitorPacketJson;

	public WebSocketClient(String host, int port) {
		_host = host;
		_port = port;
	}

	public String getIpAddress() {
		return _host;
	}

	public boolean getGracefulClose() {
		return _gracefulClose;
	}

	public void setListener(WebSocketClientEventListener listener) {
		_listener = listener;
	}

	public void addAuthenticationListener(WebSocketClientAuthenticationListener listener) {
		_authenticationListeners.add(listener);
	}

	public void addMessageListener(WebSocketClientMessageListener listener) {
		synchronized(_messageListeners) {
			_messageListeners.add(listener);
		}
	}

	public void removeMessageListener(WebSocketClientMessageListener listener) {
		synchronized(_messageListeners) {
			_messageListeners.remove(listener);
		}
	}

	public boolean isConnected() {
		return _connected;
	}

	public void login(Login login) {
		_login = login;
		send(login);
	}

	public Login getLoginCredentials() {
		return _login;
	}

	/**
	 * Starts the reader thread at most once. _thread is never reset, so a later call does nothing.
	 */
	public void open() {
		if(null == _thread) {
			_thread = new Thread(this);
			_thread.setName(getClass().getName() + ":" + _host);
			_thread.start();
		}
	}

	@Override
	public void run() {
		try {
			System.out.println(String.format("create new websocket %s:%d", _host, _port));
			_client = new Socket(_host, _port);

			createStreams();
			String getRequest = "GET / HTTP/1.1\r\n"
				+ "Upgrade: WebSocket\r\n"
				+ "Connection: Upgrade\r\n"
				+ "Sec-WebSocket-Version: 13\r\n"
				+ "Sec-WebSocket-Key: ZTUxNjYwYTYtOTk1OS00Mw==\r\n"
				+ "Host: " + _host + "\r\n"
				+ "Origin: ws://" + _host + "\r\n"
				+ "\r\n";
			byte[] getRequestBytes = getRequest.getBytes();
			_outputStream.write(getRequestBytes);
			_outputStream.flush();
			// Marked connected before the upgrade reply is read. The reply is only logged and
			// never parsed.
			_connected = true;
			_gracefulClose = false;

			// read response from get request, up to the blank line that ends its headers
			String upgradeResponse = NetworkUtils.readHttpHead(_inputStream);
			System.out.println(upgradeResponse);
		} catch (ConnectException ex) {
			ex.printStackTrace();
			if(null != _listener) {
				_listener.onError(new WebSocketClientErrorEvent(this, ex));
			}
			return;
		} catch (IOException ex) {
			if(null != _listener) {
				_listener.onError(new WebSocketClientErrorEvent(this, ex));
			}
			close(false);
			return;
		}

		// notify the listener
		if(null != _listener) {
			_listener.onOpen(new WebSocketClientEvent(this));
		}

		send(JniorMessage.Empty);

		// start listening for frames
		try {
			// Ends only through an IOException, such as a close frame or end of stream.
			// close(false) then fires onClose.
			for(;;) {
				processFrame();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			// Skipped after a local close, which clears _connected before closing the streams and
			// has already fired onClose.
			if(_connected) {
				if(null != _listener) {
					_listener.onError(new WebSocketClientErrorEvent(this, ex));
				}
				close(false);
			}
		}
	}

	/**
	 * Closes only the socket. The reader then fails while still connected, so onError fires and
	 * close(false) leaves _gracefulClose false.
	 */
	public void disconnect() {
		if(_connected) {
			try {
				_client.close();
			} catch (IOException ex) {
				Logger.getLogger(WebSocketClient.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	private void createStreams() {
		try {
			_inputStream = _client.getInputStream();
			_dataInputStream = new DataInputStream(_inputStream);
			_outputStream = _client.getOutputStream();
		} catch (IOException ex) {
			throw new RuntimeException("unable to create streams", ex);
		}
	}

	private void processFrame() throws IOException {
		// readByte is signed, and the masks make that harmless. 0x81 reads as -127, (-127 >> 7) &
		// 1 = 1 (FIN), and -127 & 0x0F = 1 (text).
		int byte1 = _dataInputStream.readByte();
		boolean fin = 1 == ((byte1 >> 7) & 0x01);
		int opCode = byte1 & 0x0F;
		// Opcode 1 starts a new message, and opcode 0 appends to the current one. Other unlisted
		// opcodes are read like text.
		switch(opCode) {
			case 1:
				_stringBuilder.setLength(0);
				_messageBytes.reset();
				break;
			case 8:
				throw new IOException("connection closed");
			case 9:
				sendPong();
				return;
		}

		int byte2 = _dataInputStream.readByte();
		// the low 7 bits hold the payload length
		long len = byte2 & 0x7F;

		// read len depending on size
		if(len == 126) {
			len = _dataInputStream.readUnsignedShort();
		}
		else if(len == 127) {
			len = _dataInputStream.readLong();
		}

		// readLong is signed, so a top bit set gives a negative value. The cap keeps the length
		// within an int for the byte array.
		if(len < 0 || len > Integer.MAX_VALUE) {
			throw new IOException("invalid frame length: " + len);
		}

		// read the payload in chunks so that memory only grows with the data actually received.
		// Earlier fragments of the message already wait in _messageBytes.
		for(long remaining = len; remaining > 0; ) {
			// read may return fewer bytes than asked, so the loop runs until remaining reaches 0.
			int read = _dataInputStream.read(_readBuffer, 0, (int)Math.min(remaining, _readBuffer.length));
			if(read < 0) {
				throw new EOFException("connection closed while reading frame");
			}
			_messageBytes.write(_readBuffer, 0, read);
			remaining -= read;
		}

		String message;
		// Only a frame with FIN set completes the message.
		if(fin) {
			// Decoded with the platform default charset, the same one send uses.
			_stringBuilder.append(new String(_messageBytes.toByteArray()));
			_messageBytes.reset();
			message = _stringBuilder.toString();

			// Any parse or listener exception is logged and the message dropped, which keeps the
			// read loop running.
			try {
				JSONObject json = new JSONObject(message);
				String jsonMessage = json.getString("Message");
				// "Monitor" goes only to _listener, and "Error" and "Authenticated" only to
				// authentication listeners. All other messages go to the message listeners.
				if("Monitor".equalsIgnoreCase(jsonMessage)) {
					_monitorPacketJson = json;
					if(null != _listener) {
						_listener.onMonitorUpdate(new WebSocketClientMessageReceivedEvent(this, json));
					}
				}
				else if("Error".equalsIgnoreCase(jsonMessage)) {
					String nonce = json.getString("Nonce");
					for(WebSocketClientAuthenticationListener authenticationListener : _authenticationListeners) {
						WebSocketClientAuthenticationFailedEvent event = new WebSocketClientAuthenticationFailedEvent(this, nonce);
						authenticationListener.onAuthenticationFailed(event);
					}
				}
				else if("Authenticated".equalsIgnoreCase(jsonMessage)) {
					for(WebSocketClientAuthenticationListener authenticationListener : _authenticationListeners) {
						WebSocketClientAuthenticationSuccessEvent event = new WebSocketClientAuthenticationSuccessEvent(this);
						authenticationListener.onAuthenticationSuccess(event);
					}
				}
				else {
					// a reply to send(message, listener) goes to that listener first, once
					JSONObject meta = json.optJSONObject("Meta");
					WebSocketClientMessageListener responseListener = null;
					if(null != meta) {
						synchronized(_responseListeners) {
							responseListener = _responseListeners.remove(String.valueOf(meta.opt("Hash")));
						}
					}
					if(null != responseListener) {
						responseListener.onMessage(new WebSocketClientMessageReceivedEvent(this, json));
					}
					// push the message to all listeners
					synchronized(_messageListeners) {
						for(WebSocketClientMessageListener messageListener : new ArrayList<WebSocketClientMessageListener>(_messageListeners)) {
							messageListener.onMessage(new WebSocketClientMessageReceivedEvent(this, json));
						}
					}
				}


			} catch(Exception ex) {
				System.err.println("message: " + message);
				ex.printStackTrace();
			}
		}
	}

	private void sendPong() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void send(JSONObject jsonMessage) {
		send(jsonMessage.toString());
	}

	/**
	 * Sends the message; the reply with the same Meta.Hash also goes to the given listener.
	 */
	public void send(JSONObject jsonMessage, WebSocketClientMessageListener listener) {
		JSONObject meta = jsonMessage.optJSONObject("Meta");
		if(null != meta) {
			synchronized(_responseListeners) {
				_responseListeners.put(String.valueOf(meta.opt("Hash")), listener);
			}
		}
		send(jsonMessage);
	}

	/**
	 * Sends one masked text frame, as a client must. Lengths up to 125 fit in one byte,
	 * lengths from 126 to 65535 use 126 plus 16 bits, and longer ones 127 plus 64 bits.
	 */
	public void send(String message) {
		System.out.println("SEND -->: " + message.replaceAll("\r\n", ""));

		// Serializes frames from several threads so headers and payloads never interleave.
		synchronized(_outputStream) {
			try {
				byte[] messageBytes = message.getBytes();
				int length = messageBytes.length;

				// room for the header and the 4-byte mask
				if(_writeBuffer.length < (length + 14)) {
					_writeBuffer = new byte[length + 14];
				}

				// first byte indicates fin, opcode
				int pos = 0;
				_writeBuffer[pos++] = (byte)0x81;
				if(length <= 125) {
					_writeBuffer[pos++] = (byte)length;
				}
				else if (length < 65536) {
					_writeBuffer[pos++] = (byte)126;
					_writeBuffer[pos++] = (byte)(length >> 8 & 255);
					_writeBuffer[pos++] = (byte)(length & 255);
				}
				else {
					_writeBuffer[pos++] = (byte)127;
					for(int shift = 56; shift >= 0; shift -= 8) {
						_writeBuffer[pos++] = (byte)((long)length >> shift & 255);
					}
				}

				// Sets the mask bit in the length byte, so length 5 becomes 0x85.
				_writeBuffer[1] |= 0x80;

				// 4 byte mask
				byte[] maskingBuffer = new byte[4];
				for(int j = 0; j < 4; j++) {
					// nextInt(255) yields 0 to 254.
					maskingBuffer[j] = (byte)(new Random().nextInt(255));
				}

				// masking 4 bytes at the end of header
				System.arraycopy(maskingBuffer, 0, _writeBuffer, pos, 4);
				pos += 4;

				// add the message to the write buffer
				for(int i = 0; i < length; i++) {
					try {
						// Payload byte i is XORed with mask byte i % 4.
						_writeBuffer[i + pos] = (byte)(messageBytes[i] ^ maskingBuffer[i % 4]);
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}

				_outputStream.write(_writeBuffer, 0, length + pos);
				_outputStream.flush();
			} catch (Exception ex) {
				ex.printStackTrace();
				// A failed write ends the connection as non-graceful.
				close(false);
			}
		}
	}

	public void close() {
		close(true);
	}

	/**
	 * _connected is cleared first, so the reader's resulting IOException neither reports onError nor
	 * closes again.
	 * onClose fires in finally even if closing fails.
	 */
	private void close(boolean graceful) {
		try {
			_gracefulClose = graceful;
			_connected = false;
			// close stream and client connection
			if(null != _inputStream) {
				_inputStream.close();
			}

			if(null != _outputStream) {
				_outputStream.close();
			}

			if(null != _client) {
				_client.close();
			}
		} catch (IOException ex) {
			Logger.getLogger(WebSocketClient.class.getName()).log(Level.SEVERE, null, ex);
		} finally {
			if(null != _listener) {
				_listener.onClose(new WebSocketClientEvent(this));
			}
		}
	}
}
