/*
 * Process-wide registry of open update project files, guarded by a lock on the list. Every method
 * compares by getFilePath(), so distinct objects with equal paths count as the same project. add
 * keeps duplicates, and remove drops one occurrence at a time.
 */
package com.lanlarex.supporter.jrget;

import com.lanlarex.supporter.updater.UpdateProjectFile;

import java.util.ArrayList;

public class OpenedUpdateProjects {
    private static final ArrayList<String> Opened_Update_Projects = new ArrayList();

    public static boolean contains(UpdateProjectFile updateProjectFile) {
        synchronized (Opened_Update_Projects) {
            return Opened_Update_Projects.contains(updateProjectFile.getFilePath());
        }
    }

    public static void add(UpdateProjectFile updateProjectFile) {
        synchronized (Opened_Update_Projects) {
            Opened_Update_Projects.add(updateProjectFile.getFilePath());
        }
    }

    public static void remove(UpdateProjectFile updateProjectFile) {
        synchronized (Opened_Update_Projects) {
            Opened_Update_Projects.remove(updateProjectFile.getFilePath());
        }
    }
}
