/*
 * Holds QueryJniorUpdateListener instances and delivers each event to every one of them in the
 * order they were added, on the thread that fires the event.
 */
package com.lanlarex.supporter.jrget;

import java.util.ArrayList;

public class QueryJniorUpdateListeners {
    /**
     * Duplicates are kept, so a listener added twice is notified twice.
     */
    private final ArrayList<QueryJniorUpdateListener> _listeners = new ArrayList<QueryJniorUpdateListener>();
    
    public void add(QueryJniorUpdateListener listener) {
        _listeners.add(listener);
    }
    
    protected void fireVersionChangedEvent(String osVersion) {
        for (QueryJniorUpdateListener listener : _listeners) {
            listener.osVersionUpdate(osVersion);
        }
    }
    
   /**
    * The caller's own list is passed through unchanged, so every listener sees the same instance.
    */
   protected void fireProcessListChangedEvent(ArrayList<String> processList) {
        for (QueryJniorUpdateListener listener : _listeners) {
            listener.processListUpdate(processList);
        }
    }
   
   protected void fireManifestChangedEvent(ArrayList<String> manifestList){
        for (QueryJniorUpdateListener listener : _listeners) {
            listener.manifestUpdate(manifestList);
        }
    }
   
   protected void fireCompleteEvent() {
       for (QueryJniorUpdateListener listener : _listeners) {
            listener.complete();
        } 
   }
}
