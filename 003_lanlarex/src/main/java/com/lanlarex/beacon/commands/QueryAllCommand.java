/*
 * Builds a QUERY_ALL frame with no payload, keeping the default serial number -1.
 */
package com.lanlarex.beacon.commands;

public class QueryAllCommand extends BeaconCommand
{
    public QueryAllCommand()
    {
        Command = "QUERY_ALL";
    }
}
