/*
 * Callbacks for a controller query's results: OS version, process list, manifest lines and
 * completion.
 */
package com.lanlarex.supporter.jrget;

import java.util.ArrayList;

public interface QueryJniorUpdateListener {
    public void osVersionUpdate(String osVersion);
    public void processListUpdate(ArrayList<String> processList);
    public void manifestUpdate(ArrayList<String> manifestList);
    public void complete();
}
