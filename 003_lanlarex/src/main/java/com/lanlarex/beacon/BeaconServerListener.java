/*
 * Callback interface with a single notification that the server is ready.
 */
package com.lanlarex.beacon;

public interface BeaconServerListener {
     void serverReady();
}
