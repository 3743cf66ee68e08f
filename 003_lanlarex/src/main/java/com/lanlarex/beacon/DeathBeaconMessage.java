package com.lanlarex.beacon;

public class DeathBeaconMessage extends BeaconMessage {

    public DeathBeaconMessage(int serialNumber) {
        super(serialNumber, DEATH);
    }

    /**
     * Reads nothing; a DEATH message carries no fields that are used here.
     */
    @Override
    public void parse(byte[] messageBytes) {
        //TODO: Should we attempt to wait until both the jnior has been removed from the Beacon.JniorCollection
        //and when we get the actual death broadcast before we send and event, tat way the good people on the 
        //other end don't have to do that.
    }
}
