package com.lanlarex.protocols.events;

/**
 * Receives each raw message read by a JalvoVoClient.
 */
public interface JalvoVoMessageListener
{
	void onMessage(JalvoVoMessageReceivedEvent event);
}
