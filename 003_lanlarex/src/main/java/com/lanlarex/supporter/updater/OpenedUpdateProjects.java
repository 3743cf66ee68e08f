/*
 * One shared observable collection of opened update project files, reachable only through
 * getInstance because the constructor is private.
 */
package com.lanlarex.supporter.updater;

import com.lanlarex.janoslib.collections.ObservableCollection;

public class OpenedUpdateProjects extends ObservableCollection<UpdateProjectFile> {
    
    private static final OpenedUpdateProjects Instance = new OpenedUpdateProjects();
    
    private OpenedUpdateProjects() {
        super();
    }
    
    public static OpenedUpdateProjects getInstance() { return Instance; } 
}
