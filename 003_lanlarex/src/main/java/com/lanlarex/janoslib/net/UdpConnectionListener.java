package com.lanlarex.janoslib.net;

import java.net.DatagramPacket;

/**
 * Callbacks for a UDP server: one when it starts listening, and one for each received datagram.
 */
public interface UdpConnectionListener
{
	void serverListening();
	void processMessage(final IClient client, final DatagramPacket message);
}
