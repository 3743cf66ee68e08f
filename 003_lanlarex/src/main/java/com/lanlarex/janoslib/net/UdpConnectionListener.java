package com.lanlarex.janoslib.net;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Callbacks for a UDP server: one when it starts listening, and one for each received datagram.
 */
public interface UdpConnectionListener
{
	void serverListening();
	default void processMessage(final IClient client, final DatagramPacket message) {}

	/**
	 * Called with the socket the datagram arrived on; by default passes it to the two-argument form.
	 */
	default void processMessage(final IClient client, final DatagramSocket socket, final DatagramPacket message)
	{
		processMessage(client, message);
	}
}
