/*
 * Defines the "DolbyCP650Device" type by passing that name to CinemaDevice and registering five
 * actions, each under two identical labels with a hint for its data.
 */
package com.lanlarex.supporter.cinema.devices.soundprocessors;

import com.lanlarex.supporter.cinema.devices.CinemaDevice;

public class DolbyCP650Device extends CinemaDevice
{
public DolbyCP650Device()
{
	super("DolbyCP650Device");
	// The hint maps 0 to 100 onto 0.0 to 10.0, so 70 stands for 7.0.
	super.addAction("Fader Level", "Fader Level", "Enter the fader level 0 - 100, represents 0.0 - 10.0", true);
	super.addAction("Fader Setting", "Fader Setting", "local | auditorium", true);
	super.addAction("Format Button", "Format Button", "Indicates which button on the Front Panel should be applied", true);
	super.addAction("Set Mute", "Set Mute", "0 to unmute, 1 to mute", true);
	super.addAction("Send", "Send", "The data to send", true);
}
}
