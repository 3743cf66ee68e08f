/*
 * Placeholder message for unsupported commands, with serial -1; parsing it throws
 * UnsupportedOperationException.
 */
package com.lanlarex.beacon;

public class UnknownBeaconMessage extends BeaconMessage {

    public UnknownBeaconMessage() {
        super(-1, "Unknown");
    }

    @Override
    public void parse(byte[] bytes) {
        throw new UnsupportedOperationException("This should never be called");
    }
}
