/*
 * Holds collection listeners in registration order, and lets subclasses fire added, updated and
 * removed events to each listener in that order.
 */
package com.lanlarex.janoslib.net.beacon;

import java.util.ArrayList;

public class JniorCollectionListeners
{
	/**
	 * Duplicates are kept, so a listener added twice is called twice per event, and remove drops
	 * only its first occurrence.
	 */
	private final ArrayList<JniorCollectionListener> _listeners = new ArrayList<>();

	public void add(JniorCollectionListener listener)
	{
		_listeners.add(listener);
	}

	public void remove(JniorCollectionListener listener)
	{
		_listeners.remove(listener);
	}

	protected void fireJniorAdded(JniorInfo jniorInfo)
	{
		for (JniorCollectionListener listener : _listeners)
		{
			listener.jniorAdded(jniorInfo);
		}
	}

	protected void fireJniorRemoved(JniorInfo jniorInfo)
	{
		for (JniorCollectionListener listener : _listeners)
		{
			listener.jniorRemoved(jniorInfo);
		}
	}

	protected void fireJniorUpdated(JniorInfo jniorInfo)
	{
		for (JniorCollectionListener listener : _listeners)
		{
			listener.jniorUpdated(jniorInfo);
		}
	}

}
