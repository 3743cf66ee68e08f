/*
 * One shared background-action collection for update project executors, reached through its static
 * instance; addBackgroundAction simply hands each executor to the inherited implementation.
 */
package com.lanlarex.supporter.updater;

import com.lanlarex.supporter.BackgroundActionCollection;

public class UpdateProgressCollection extends BackgroundActionCollection<UpdateProjectExecutor> {
    private static final UpdateProgressCollection Instance = new UpdateProgressCollection();
    
    public static UpdateProgressCollection getInstance() { return Instance; }
    
    
    public void addBackgroundAction(UpdateProjectExecutor updateProjectExecutor) {
        super.addBackgroundAction(updateProjectExecutor);
    }
}
