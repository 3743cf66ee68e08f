/*
 * Builds the beacon command that requests a unit's info, addressed by serial number; it adds no
 * payload bytes of its own.
 */
package com.lanlarex.janoslib.net.beacon.commands;

import java.io.DataOutputStream;
import java.io.IOException;

public class GetInfoCommand extends BeaconCommand{

    public GetInfoCommand(int serialNumber) {
        super(BeaconCommand.GET_INFO, serialNumber);
    }

    @Override
    protected void appendCommandBytes(DataOutputStream dos) throws IOException {
        // ignore
    }

}
