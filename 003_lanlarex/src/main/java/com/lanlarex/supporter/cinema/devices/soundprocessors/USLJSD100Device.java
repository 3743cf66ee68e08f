/*
 * Defines the "USLJSD100Device" type with five actions, for setting or adjusting the fader,
 * selecting a front-panel input, muting, and Send.
 */
package com.lanlarex.supporter.cinema.devices.soundprocessors;

import com.lanlarex.supporter.cinema.devices.CinemaDevice;

public class USLJSD100Device extends CinemaDevice
{
public USLJSD100Device()
{
	super("USLJSD100Device");
	// Per the hint the level is entered times 100, so a level of 7.5 is entered as 750.
	super.addAction("Set Fader", "Set Fader", "Sets the fader level.  Enter new level times 100", true);
	super.addAction("Adjust Fader", "Adjust Fader", "Makes a relative fader adjustment to the current fader level", true);
	super.addAction("Set Input", "Set Input", "Selects an input that relates to a button on the front of the unit", true);
	super.addAction("Set Mute", "Set Mute", "0 to unmute, 1 to mute", true);
	super.addAction("Send", "Send", "The data to send", true);
}
}
