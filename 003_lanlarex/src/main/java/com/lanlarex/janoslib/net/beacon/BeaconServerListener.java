/*
 * Callback interface whose serverReady signals that the beacon server is ready.
 */
package com.lanlarex.janoslib.net.beacon;

public interface BeaconServerListener
{
	void serverReady();
}
