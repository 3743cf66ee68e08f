package com.lanlarex.protocols.events;

import com.lanlarex.janoslib.EventListenerNotifier;

/**
 * Delivers each received JMP protocol message event to every registered listener.
 */
public class JmpProtocolMessageNotifier
		extends EventListenerNotifier<JmpProtocolMessageListener>
{
	/**
	 * Fire the message received event to all listeners.
	 *
	 * @param messageReceivedEvent The event that will be fired to all listeners
	 */
	public void fireMessageReceived(JmpProtocolMessageReceivedEvent messageReceivedEvent)
	{
		super.notifyListeners(listener -> listener.onMessage(messageReceivedEvent));
	}
}
