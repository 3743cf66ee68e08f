package com.lanlarex.janoslib.net;

import com.lanlarex.janoslib.utils.ExceptionUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.logging.Logger;

/**
 * Listens on a UDP port of all local addresses and hands each datagram to the listener.
 */
public class UdpServer implements IClient
{
    private final InetAddress _address;
    private final int _port;
    private Logger _log = Logger.getGlobal();
    private UdpConnectionListener _listener;

    public UdpServer(int port)
    {
        this(null, port);
    }

    /**
     * Listens on the given local address only; a null address means all local addresses.
     */
    public UdpServer(InetAddress address, int port)
    {
        _address = address;
        _port = port;
    }

    public void setLog(Logger log)
    {
        _log = log;
    }

    public void setListener(UdpConnectionListener listener)
    {
        _listener = listener;
    }

    /**
     * Binds the port, tells the listener it is listening, then receives on the calling thread until
     * the socket fails. Each datagram gets its own buffer.
     */
    public void start()
    {
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(_address, _port)))
        {
            _log.info(String.format("udp server bound to port %d", _port));
            _listener.serverListening();

            while (true)
            {
                DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
                socket.receive(packet);
                try
                {
                    _listener.processMessage(this, socket, packet);
                } catch (RuntimeException ex)
                {
                    _log.severe(ExceptionUtils.getStackTrace(ex));
                }
            }
        } catch (IOException ex)
        {
            _log.severe(String.format("udp server on port %d stopped: %s", _port, ExceptionUtils.getStackTrace(ex)));
        }
    }
}
