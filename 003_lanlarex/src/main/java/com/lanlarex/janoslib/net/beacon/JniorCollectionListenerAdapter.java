/*
 * Empty JniorCollectionListener implementation, so subclasses override only the events they need.
 */
package com.lanlarex.janoslib.net.beacon;

public class JniorCollectionListenerAdapter implements JniorCollectionListener
{
	@Override
	public void jniorAdded(JniorInfo jniorInfo)
	{
	}

	@Override
	public void jniorUpdated(JniorInfo jniorInfo)
	{
	}

	@Override
	public void jniorRemoved(JniorInfo jniorInfo)
	{
	}
	
}
