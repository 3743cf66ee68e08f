/*
 * Registers the device type "NECVT700Device" with four power and picture-mute actions, added
 * through the three-argument addAction, and a Send action added with the trailing true flag.
 */
package com.lanlarex.supporter.cinema.devices.soundprocessors;

import com.lanlarex.supporter.cinema.devices.CinemaDevice;

public class NECVT700Device extends CinemaDevice
{
public NECVT700Device()
{
	super("NECVT700Device");
	super.addAction("Power On", "Power On", "");
	super.addAction("Power Off", "Power Off", "");
	super.addAction("Picture Mute On", "Picture Mute On", "");
	super.addAction("Picture Mute Off", "Picture Mute Off", "");
	super.addAction("Send", "Send", "The data to send", true);
}
}
