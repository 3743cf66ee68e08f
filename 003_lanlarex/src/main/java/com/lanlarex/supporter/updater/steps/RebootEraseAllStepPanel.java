/*
 * Builds the editing panel for a reboot-erase-all step: once the base panel is initialized, it
 * loads one checkbox each for MustReboot and ClearSystemMemory.
 */
package com.lanlarex.supporter.updater.steps;

import java.beans.IntrospectionException;

public class RebootEraseAllStepPanel extends ProjectStepPanel
{
	public RebootEraseAllStepPanel(ProjectStep projectStep) throws IntrospectionException
	{
		super(projectStep);
	}

	@Override
	public void init() throws Exception
	{
		super.init();
		final String MUST_REBOOT = "MustReboot";
		loadCheckbox(MUST_REBOOT);
		final String CLEAR_MEMORY = "ClearSystemMemory";
		loadCheckbox(CLEAR_MEMORY);
	}
}
