/*
 * Forwards progress updates from background actions to the registered ChangeListeners. Adding an
 * action attaches one progress listener to it, and that listener passes each ChangeEvent to every
 * listener in ChangeListeners at the time of the event, so listeners added later still hear
 * earlier actions. Both lists skip duplicates by equals, and nothing removes an action once added.
 */
package com.lanlarex.supporter.snapshot;

import com.lanlarex.supporter.BackgroundAction;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BackgroundActionCollection {
    private final ArrayList<ChangeListener> ChangeListeners = new ArrayList<ChangeListener>();
    private final ArrayList<BackgroundAction> InProgressActions = new ArrayList<BackgroundAction>();
    
    /**
     * Add a change listener that fires when the progress of a BackgroundAction is updated.
     * 
     * @param ChangeListener 
     */
    public void addChangeListener(ChangeListener ChangeListener){
        if(!ChangeListeners.contains(ChangeListener)){
            ChangeListeners.add(ChangeListener);
        }
    }
    
    public void addBackgroundAction(BackgroundAction backgroundAction){
        // An action already in the list is ignored, so it never gets a second forwarding listener
        // and updates are not delivered twice.
        if(!InProgressActions.contains(backgroundAction)){
            backgroundAction.addProgressUpdateListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    for(ChangeListener ChangeListener : ChangeListeners){
                        ChangeListener.stateChanged(e);
                    }
                }
            });
            InProgressActions.add(backgroundAction);
        }
    }
}
