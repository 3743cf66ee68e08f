/*
 * Builds a payload-free GET_INFO frame addressed to the given serial number.
 */
package com.lanlarex.beacon.commands;

public class GetInfoCommand extends BeaconCommand
{
    public GetInfoCommand(int serialNumber)
    {
        SerialNumber = serialNumber;
        Command = "GET_INFO";
    }
}
