/*
 * Builds the identify beacon command for the unit with the given serial number; the command
 * carries no payload of its own.
 */
package com.lanlarex.janoslib.net.beacon.commands;

import java.io.DataOutputStream;
import java.io.IOException;

public class IdentifyCommand extends BeaconCommand{

    public IdentifyCommand(int serialNumber) {
        super(BeaconCommand.IDENTIFY, serialNumber);
    }

    @Override
    protected void appendCommandBytes(DataOutputStream dos) throws IOException {
        // ignore
    }

}
