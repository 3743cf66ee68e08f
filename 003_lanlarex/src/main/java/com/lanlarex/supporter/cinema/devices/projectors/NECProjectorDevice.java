/*
 * Builds a projector device named after its class with eight actions: the power, lamp and dowser
 * pairs pass an empty third argument, then Input Switch and Send each pass a description and true.
 */
package com.lanlarex.supporter.cinema.devices.projectors;

import com.lanlarex.supporter.cinema.devices.CinemaDevice;

public class NECProjectorDevice extends CinemaDevice {

	public NECProjectorDevice() {
		super("NECProjectorDevice");
		
		super.addAction("Power On", "Power On", "");
		super.addAction("Power Off", "Power Off", "");
		super.addAction("Lamp On", "Lamp On", "");
		super.addAction("Lamp Off", "Lamp Off", "");
		super.addAction("Open Dowser", "Open Dowser", "");
		super.addAction("Close Dowser", "Close Dowser", "");
		super.addAction("Input Switch", "Input Switch", "The desired Input channel", true);
		super.addAction("Send", "Send", "The data to send", true);
	}

}
