/*
 * Builds the beacon command that asks one unit, chosen by serial number, for its memory figures;
 * it adds no payload bytes.
 */
package com.lanlarex.janoslib.net.beacon.commands;

import java.io.DataOutputStream;
import java.io.IOException;

public class GetMemoryInfo extends BeaconCommand{

    public GetMemoryInfo(int serialNumber) {
        super(BeaconCommand.GET_MEMORY, serialNumber);
    }

    @Override
    protected void appendCommandBytes(DataOutputStream dos) throws IOException {
        // ignore
    }

}
