/*
 * Front panel LED actions: On and Off send ON and OFF with no data, while the three flash speeds
 * take the number of flashes as data.
 */
package com.lanlarex.supporter.cinema.devices;

public class FrontPanelLEDDevice extends CinemaDevice
{
    public FrontPanelLEDDevice()
    {
        super("FrontPanelLEDDevice");

        super.addAction("On", "ON", "");
        super.addAction("Off", "OFF", "");
        super.addAction("Flash Slow", "FS", "The number of Flashes", true);
        super.addAction("Flash Medium", "FM", "The number of Flashes", true);
        super.addAction("Flash Fast", "FF", "The number of Flashes", true);
    }
}
