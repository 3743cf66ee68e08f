/*
 * Message object tagged GET_JNIORS for a serial number; parse throws
 * UnsupportedOperationException, so it cannot be used on incoming bytes.
 */
package com.lanlarex.janoslib.net.beacon.messages;

public class GetJniorsRequestMessage extends BeaconMessage{

    public GetJniorsRequestMessage(int serialNumber) {
        super(serialNumber, "GET_JNIORS");
    }

    @Override
    public void parse(byte[] messageBytes) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
