/*
 * Maps a beacon command string to a new message object for the given serial; MEMORY and any
 * unrecognized command yield an UnknownBeaconMessage, whose parse throws.
 */
package com.lanlarex.beacon;

class BeaconMessageFactory {

    static BeaconMessage getBeaconMessage(String command, int serialNumber) {
        switch (command) {
            case BeaconMessage.I_AM_JNIOR:
                return new IAmJniorBeaconMessage(serialNumber);
            case BeaconMessage.ALL_INFO:
                return new AllInfoBeaconMessage(serialNumber);
            case BeaconMessage.DEATH:
                return new DeathBeaconMessage(serialNumber);
            case BeaconMessage.MEMORY:
            default:
                return new UnknownBeaconMessage();
        }
    }
}
