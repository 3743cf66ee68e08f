/*
 * Names the type "DolbyCP850Device" and registers five actions, each with two identical labels and
 * a hint; Set Mute's hint lists only 0 | 1, and Preset's asks for 1 to 8.
 */
package com.lanlarex.supporter.cinema.devices.soundprocessors;

import com.lanlarex.supporter.cinema.devices.CinemaDevice;

public class DolbyCP850Device extends CinemaDevice
{
public DolbyCP850Device()
{
	super("DolbyCP850Device");
	super.addAction("Fader Level", "Fader Level", "Enter the fader level 0 - 100, represents 0.0 - 10.0", true);
	super.addAction("Preset", "Preset", "Input 1-8", true);
	super.addAction("Set Mute", "Set Mute", "0 | 1", true);
	super.addAction("Macro Name", "Macro Name", "Name of the macro to execute", true);
	super.addAction("Send", "Send", "The data to send", true);
}
}
