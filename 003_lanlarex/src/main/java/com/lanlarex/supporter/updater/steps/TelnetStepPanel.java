/*
 * Builds the TelnetStep editor: the base panel fields first, then one text field for the command.
 */
package com.lanlarex.supporter.updater.steps;

import java.beans.IntrospectionException;

public class TelnetStepPanel extends ProjectStepPanel {

	public TelnetStepPanel(ProjectStep projectStep) throws IntrospectionException {
		super(projectStep);
	}

	@Override
	public void init() throws Exception {
		super.init();
		loadTextField("command");
	}

}
