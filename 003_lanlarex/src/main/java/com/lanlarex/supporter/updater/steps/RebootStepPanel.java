/*
 * Builds the RebootStep editor: the base panel fields first, then a checkbox for each of the two
 * reboot flags.
 */
package com.lanlarex.supporter.updater.steps;

import java.beans.IntrospectionException;

public class RebootStepPanel extends ProjectStepPanel {

	public RebootStepPanel(ProjectStep projectStep) throws IntrospectionException {
		super(projectStep);
	}

	@Override
	public void init() throws Exception {
		super.init();
		loadCheckbox("MustReboot");
		loadCheckbox("ClearSystemMemory");
	}
	
}
