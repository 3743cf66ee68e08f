/*
 * Builds the RegistryStep editor: the base panel fields first, then text fields for the registry
 * key and the value to set.
 */
package com.lanlarex.supporter.updater.steps;

import java.beans.IntrospectionException;

public class RegistryStepPanel extends ProjectStepPanel {

	public RegistryStepPanel(ProjectStep projectStep) throws IntrospectionException {
		super(projectStep);
	}

	@Override
	public void init() throws Exception {
		super.init();

		loadTextField("regKey");
		loadTextField("regValue");
	}
}
