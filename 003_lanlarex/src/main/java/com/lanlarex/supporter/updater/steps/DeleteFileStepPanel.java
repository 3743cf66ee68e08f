/*
 * Editor panel for a delete-file step that adds text fields for remoteFolder and remoteFile below
 * the base step's fields.
 */
package com.lanlarex.supporter.updater.steps;

import java.beans.IntrospectionException;

public class DeleteFileStepPanel extends ProjectStepPanel {
    public DeleteFileStepPanel(ProjectStep projectStep) throws IntrospectionException {
        super(projectStep);
    }

    @Override
    public void init() throws Exception {
        super.init();
        this.loadTextField("remoteFolder");
        this.loadTextField("remoteFile");
    }
}
