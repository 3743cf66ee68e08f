/*
 * Builds a QUERY_ALL beacon command through the base constructor that takes no serial number, so
 * no single unit is named; no payload is added.
 */
package com.lanlarex.janoslib.net.beacon.commands;

import java.io.DataOutputStream;
import java.io.IOException;

public class QueryAllCommand extends BeaconCommand {

    public QueryAllCommand() {
        super(BeaconCommand.QUERY_ALL);
    }

    @Override
    protected void appendCommandBytes(DataOutputStream dos) throws IOException {
        // ignore
    }
}
