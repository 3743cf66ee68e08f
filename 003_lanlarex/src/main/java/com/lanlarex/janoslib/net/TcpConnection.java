/*
 * Wraps one client socket. connect opens it to the configured host and port, starts a daemon
 * reader thread running run, and reports attempt, established, closed and received-bytes events to
 * registered listeners. send connects on demand when no socket is open. Any read or write error
 * closes the socket, which ends the reader loop. The connection string is rebuilt on connect to
 * include the local port.
 */
package com.lanlarex.janoslib.net;

import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.janoslib.utils.HexUtils;

import java.io.IOException;
import java.net.Socket;
import java.util.EventObject;
import java.util.logging.Logger;

public class TcpConnection implements Runnable
{
    private Logger _log = Logger.getGlobal();
    private Socket _client = null;
    private String _host = "0.0.0.0";
    private int _port;
    private String _connectionInfomationString = null;
    private Thread _thread = null;
    private final TCPConnectionListenerNotifier _connectionListenerNotifier = new TCPConnectionListenerNotifier();

    public TcpConnection setLog(Logger log)
    {
        _log = log;
        return this;
    }

    public TcpConnection setHostInformation(String host, int port)
    {
        _host = host;
        _port = port;
        _connectionInfomationString = String.format("%s:%d", _host, _port);
        return this;
    }

    public String getConnectionInfo()
    {
        return _connectionInfomationString;
    }

    public void addConnectionListener(TcpConnectionListener listener)
    {
        _connectionListenerNotifier.addConnectionListener(listener);
    }

    public synchronized boolean connect() throws Exception
    {
        try
        {
            // The attempt event fires before the host check, so listeners hear it even when
            // connect returns false.
            _connectionListenerNotifier.notifyConnectionAttempt(new EventObject(this));
            _log.info(String.format("connect to %s:%d", _host, _port));

            if ("0.0.0.0".equals(_host))
            {
                return false;
            }

            _client = new Socket(_host, _port);
            // From here getConnectionInfo reports both remote and local ports, e.g. host:23 using
            // local 51234.
            _connectionInfomationString = String.format("%s:%d using local %d", _host, _client.getPort(), _client.getLocalPort());

            _log.info(String.format("connected to %s", _connectionInfomationString));

            _thread = new Thread(this);
            _thread.setName(this.getClass().getName());
            // Daemon, so an open connection does not keep the JVM alive.
            _thread.setDaemon(true);
            _thread.start();

            _connectionListenerNotifier.notifyConnectionEstablished(new EventObject(this));

            return true;
        } catch (Exception ex)
        {
            String stacktrace = ExceptionUtils.getStackTrace(ex);

            _log.severe("error making connection: " + stacktrace);
            // Closes any half-open socket before rethrowing to the caller.
            close();
            throw ex;
        }
    }

    public void close()
    {
        this.close(false);
    }

    public void close(boolean graceful)
    {
        try
        {
            if (null != _client)
            {
                _log.info(String.format("closing connection to %s", _connectionInfomationString));
                _client.close();

                _connectionListenerNotifier.notifyConnectionClosed(new EventObject(this));
            }
        } catch (IOException ex)
        {
            String stacktrace = ExceptionUtils.getStackTrace(ex);

            _log.severe(String.format("error closing socket: %s", stacktrace));
        } finally
        {
            // Cleared even when close fails, so the reader loop and send both see the connection
            // as gone.
            _client = null;
        }
    }

    @Override
    public void run()
    {
        // One 1024-byte buffer is reused; each event covers only bytesRead bytes from offset 0.
        byte[] buffer = new byte[1024];

        try
        {
            while (null != _client)
            {
                int bytesRead = _client.getInputStream().read(buffer);

                if (-1 == bytesRead)
                {
                    // End of stream is turned into an error so that the catch below closes the
                    // socket and fires the closed event.
                    throw new IOException();
                }

                _connectionListenerNotifier.notifyBytesReceived(new BytesReceivedEvent(this, buffer, 0, bytesRead));
            }
        } catch (Exception ex)
        {
            close();
            String stacktrace = ExceptionUtils.getStackTrace(ex);

            _log.severe(String.format("error in run(): %s", stacktrace));
        }
    }

    public void send(String string)
    {
        send(string.getBytes());
    }

    public void send(byte[] bytes)
    {
        try
        {
            if (null == _client)
            {
                // Reconnects lazily; connect throws on failure, and the catch below logs it
                // instead of passing it on.
                connect();
            }

            if (null != _client)
            {
                // Locking on the socket keeps writes from concurrent senders from interleaving.
                synchronized (_client)
                {
                    _client.getOutputStream().write(bytes);
                    _client.getOutputStream().flush();
                }
            }
        } catch (Exception ex)
        {
            String stacktrace = ExceptionUtils.getStackTrace(ex);

            _log.severe(String.format("error sending: %s: %s", HexUtils.bytesToHex(bytes), stacktrace));
            close(false);
        }
    }
}
