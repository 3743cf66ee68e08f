/*
 * Defines the "QSCDCP300Device" type with seven actions whose hints give their ranges: audio
 * presets 0-15, control presets 16-31, gain -90 to 10, and false | true for the switches.
 */
package com.lanlarex.supporter.cinema.devices.soundprocessors;

import com.lanlarex.supporter.cinema.devices.CinemaDevice;

public class QSCDCP300Device extends CinemaDevice
{
public QSCDCP300Device()
{
	super("QSCDCP300Device");
	super.addAction("Active Audio Preset", "Active Audio Preset", "0 - 15", true);
	super.addAction("Active Control Preset", "Active Control Preset", "16 - 31", true);
	super.addAction("Master Gain", "Master Gain", "-90 to 10", true);
	super.addAction("Master Mute", "Master Mute", "false | true", true);
	super.addAction("Master Amp Power On", "Master Amp Power On", "false | true", true);
	// Unlike the other actions, the two labels differ here: "Master Power Standby" and "Amp Power
	// Standby".
	super.addAction("Master Power Standby", "Amp Power Standby", "false | true", true);
	super.addAction("Send", "Send", "The data to send", true);
}
}
