/*
 * Serial counterpart with one Send action that requires the data to send.
 */
package com.lanlarex.supporter.cinema.devices;

public class RawSerialDevice extends CinemaDevice
{
    public RawSerialDevice()
    {
        super("RawSerialDevice");

        super.addAction("Send", "Send", "The data that should be sent", true);
    }
}
