package com.lanlarex.protocols.events;

/**
 * Receives each JMP protocol message read by a JmpProtocolClient.
 */
public interface JmpProtocolMessageListener
{
	void onMessage(JmpProtocolMessageReceivedEvent event);
}
