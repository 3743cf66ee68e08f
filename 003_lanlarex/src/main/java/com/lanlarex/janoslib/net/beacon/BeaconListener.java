/*
 * Callback interface through which listeners receive an updated unit's information.
 */
package com.lanlarex.janoslib.net.beacon;

public interface BeaconListener
{
	void unitUpdated(JniorInfo jniorInfo);
}
