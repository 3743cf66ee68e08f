package com.lanlarex.protocols.events;

import com.lanlarex.janoslib.EventListenerNotifier;

public class JalvoVoMessageNotifier
		extends EventListenerNotifier<JalvoVoMessageListener>
{
	/**
	 * Fire the message received event to all listeners.
	 *
	 * @param messageReceivedEvent The event that will be fired to all listeners
	 */
	public void fireMessageReceived(JalvoVoMessageReceivedEvent messageReceivedEvent)
	{
		// Every listener receives the same event instance, and so the same message array.
		super.notifyListeners(listener -> listener.onMessage(messageReceivedEvent));
	}
}
