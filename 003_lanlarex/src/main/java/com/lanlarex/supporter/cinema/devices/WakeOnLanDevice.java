/*
 * Has one Send action whose required data is the MAC address of the target device.
 */
package com.lanlarex.supporter.cinema.devices;

public class WakeOnLanDevice extends CinemaDevice
{
    public WakeOnLanDevice()
    {
        super("WakeOnLanDevice");

        super.addAction("Send", "Send", "Enter the MAC address of the target device", true);
    }
}
