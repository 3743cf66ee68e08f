/*
 * Represents a DEATH beacon message for a serial number; parse does not read the payload, so
 * JniorInfo is left untouched.
 */
package com.lanlarex.janoslib.net.beacon.messages;

public class DeathBeaconMessage extends BeaconMessage{

    public DeathBeaconMessage(int serialNumber) {
        super(serialNumber, BeaconMessage.DEATH);
    }

    @Override
    public void parse(byte[] messageBytes) {
        // ignored
    }
}
