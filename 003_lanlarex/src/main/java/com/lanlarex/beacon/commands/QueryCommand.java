/*
 * Builds a payload-free QUERY_ALL frame; the no-argument constructor uses serial number -1.
 */
package com.lanlarex.beacon.commands;

public class QueryCommand extends BeaconCommand
{
    public QueryCommand()
    {
        this(-1);
    }

    public QueryCommand(int serialNumber)
    {
        SerialNumber = serialNumber;
        Command = "QUERY_ALL";
    }
}
