/*
 * Message with serial number -1 and command name "Unknown"; parse always throws
 * UnsupportedOperationException, so it carries no parsed data.
 */
package com.lanlarex.janoslib.net.beacon.messages;

public class UnknownBeaconMessage extends BeaconMessage {

    public UnknownBeaconMessage() {
        super(-1, "Unknown");
    }

    @Override
    public void parse(byte[] messageBytes) {
       throw new UnsupportedOperationException("This should never be called");
    }

}
