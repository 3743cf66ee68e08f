/*
 * Registers the device type "Dolby3DDFC100Device" with three actions: Enable and Disable with
 * empty hints, and Send, hinted as the data to send.
 */
package com.lanlarex.supporter.cinema.devices.soundprocessors;

import com.lanlarex.supporter.cinema.devices.CinemaDevice;

public class Dolby3DDFC100Device extends CinemaDevice
{
public Dolby3DDFC100Device()
{
	super("Dolby3DDFC100Device");
	super.addAction("Enable", "Enable", "", true);
	super.addAction("Disable", "Disable", "", true);
	super.addAction("Send", "Send", "The data to send", true);
}
}
