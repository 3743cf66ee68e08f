/*
 * Editor panel for a cleanup step that adds one text field, bound to the remoteFiles property,
 * after the base step's fields.
 */
package com.lanlarex.supporter.updater.steps;

import java.beans.IntrospectionException;

public class CleanupStepPanel extends ProjectStepPanel {

    public CleanupStepPanel(ProjectStep projectStep) throws IntrospectionException {
        super(projectStep);
    }
    
    @Override
    public void init() throws Exception {
        super.init();
        this.loadTextField("remoteFiles");
    }
}
