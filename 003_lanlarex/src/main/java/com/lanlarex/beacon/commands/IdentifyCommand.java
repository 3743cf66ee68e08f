/*
 * Builds a payload-free IDENTIFY frame addressed to the given serial number.
 */
package com.lanlarex.beacon.commands;

public class IdentifyCommand extends BeaconCommand
{
    public IdentifyCommand(int serialNumber)
    {
        SerialNumber = serialNumber;
        Command = "IDENTIFY";
    }
}
