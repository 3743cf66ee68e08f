/*
 * UDP counterpart with one Send action that requires the data to send.
 */
package com.lanlarex.supporter.cinema.devices;

public class RawUDPDevice extends CinemaDevice
{
    public RawUDPDevice()
    {
        super("RawUDPDevice");

        super.addAction("Send", "Send", "The data that should be sent", true);
    }
}
