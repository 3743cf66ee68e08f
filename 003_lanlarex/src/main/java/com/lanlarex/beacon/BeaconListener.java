/*
 * Callback that Beacon invokes when a unit record is updated.
 */
package com.lanlarex.beacon;

public interface BeaconListener {

    public void unitUpdated(JniorInfo jniorInfo);

}
