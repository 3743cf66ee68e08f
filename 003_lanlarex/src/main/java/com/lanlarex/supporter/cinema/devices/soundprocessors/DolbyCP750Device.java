/*
 * Defines the "DolbyCP750Device" type: its constructor names it and registers four actions, each
 * with two identical labels and a hint.
 */
package com.lanlarex.supporter.cinema.devices.soundprocessors;

import com.lanlarex.supporter.cinema.devices.CinemaDevice;

public class DolbyCP750Device extends CinemaDevice
{
public DolbyCP750Device()
{
	super("DolbyCP750Device");
	super.addAction("Fader Level", "Fader Level", "Enter the fader level 0 - 100, represents 0.0 - 10.0", true);
	// The Input Mode hint lists eight accepted values separated by bars.
	super.addAction("Input Mode", "Input Mode", "analog | dig_1 | dig_2 | dig_3 | dig_4 | last | mic | non_sync", true);
	super.addAction("Set Mute", "Set Mute", "0 to unmute, 1 to mute", true);
	super.addAction("Send", "Send", "The data to send", true);
}
}
