/*
 * Builds a projector device named after its class with five actions; the lamp and dowser actions
 * pass an empty third argument, and only Send adds a description and true.
 */
package com.lanlarex.supporter.cinema.devices.projectors;

import com.lanlarex.supporter.cinema.devices.CinemaDevice;

public class ChristieProjectorDevice extends CinemaDevice {

	public ChristieProjectorDevice() {
		super("ChristieProjectorDevice");
		
		super.addAction("Lamp On", "Lamp On", "");
		super.addAction("Lamp Off", "Lamp Off", "");
		super.addAction("Open Dowser", "Open Dowser", "");
		super.addAction("Close Dowser", "Close Dowser", "");
		super.addAction("Send", "Send", "The data to send", true);
	}

}
