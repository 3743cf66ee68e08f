/*
 * Editor for MkDirStep: after the base Name and CheckedOnLoad fields, it adds a text field bound
 * to remoteFolder.
 */
package com.lanlarex.supporter.updater.steps;

import java.beans.IntrospectionException;

public class MkDirStepPanel extends ProjectStepPanel {
    public MkDirStepPanel(ProjectStep projectStep) throws IntrospectionException {
        super(projectStep);
    }

    @Override
    public void init() throws Exception {
        super.init();
        loadTextField("remoteFolder");
    }
}
