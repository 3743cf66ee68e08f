package com.lanlarex.janoslib.net.beacon;

/**
 * Allows listening for JniorInfo additions, updates and removals
 */
public interface JniorCollectionListener
{
	void jniorAdded(JniorInfo jniorInfo);
	void jniorUpdated(JniorInfo jniorInfo);
	void jniorRemoved(JniorInfo jniorInfo);
}
