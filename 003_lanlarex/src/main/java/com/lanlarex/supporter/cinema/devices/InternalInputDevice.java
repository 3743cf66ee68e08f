/*
 * Has a single Soft Pulse action, sent as SP, whose data is a duration in seconds.
 */
package com.lanlarex.supporter.cinema.devices;

public class InternalInputDevice extends CinemaDevice
{
    public InternalInputDevice()
    {
        super("InternalInputDevice");

        super.addAction("Soft Pulse", "SP", "Duration in Seconds", true);
    }
}
