/*
 * Builds a QUERY_ALL beacon command, either without a serial number or for one unit's serial; both
 * forms add no payload.
 */
package com.lanlarex.janoslib.net.beacon.commands;

import java.io.DataOutputStream;
import java.io.IOException;

public class QueryCommand extends BeaconCommand {

    public QueryCommand() {
        super(BeaconCommand.QUERY_ALL);
    }

    public QueryCommand(int serialNumber) {
        super(BeaconCommand.QUERY_ALL, serialNumber);
    }

    @Override
    protected void appendCommandBytes(DataOutputStream dos) throws IOException {
        // ignore
    }
}
