/*
 * Builds a projector device named after its class with six actions; the lamp and dowser actions
 * pass an empty third argument, while Send Macro and Send pass a description and true.
 */
package com.lanlarex.supporter.cinema.devices.projectors;

import com.lanlarex.supporter.cinema.devices.CinemaDevice;

public class BarcoProjectorDevice extends CinemaDevice {

	public BarcoProjectorDevice() {
		super("BarcoProjectorDevice");
		
		super.addAction("Lamp On", "Lamp On", "");
		super.addAction("Lamp Off", "Lamp Off", "");
		super.addAction("Open Dowser", "Open Dowser", "");
		super.addAction("Close Dowser", "Close Dowser", "");
		super.addAction("Send Macro", "Send Macro", "The macro to execute", true);
		super.addAction("Send", "Send", "The data to send", true);
	}

}
