/*
 * Builds a projector device with the same name string as NECProjectorDevice and the same eight
 * actions in the same order, so in the code shown the two differ only in their class.
 */
package com.lanlarex.supporter.cinema.devices.projectors;

import com.lanlarex.supporter.cinema.devices.CinemaDevice;

public class NECSeries2ProjectorDevice extends CinemaDevice {

	public NECSeries2ProjectorDevice() {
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
