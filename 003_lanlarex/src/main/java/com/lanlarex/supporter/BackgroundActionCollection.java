/*
 * Holds the background actions and counts how many are finished or still open. Every progress or
 * status event of each added action is forwarded to the collection's own listeners. Actions join
 * through addBackgroundAction, which also records that an action was added at least once.
 */
package com.lanlarex.supporter;

import com.lanlarex.janoslib.collections.ObservableCollection;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BackgroundActionCollection<E> extends ObservableCollection<BackgroundAction> {
    
    
    private final ArrayList<ChangeListener> ChangeListeners = new ArrayList<ChangeListener>();
    
    
    /**
     * Set on the first add and never cleared in this class.
     */
    private boolean _hadActions = false;
    
    public boolean hadActions() {
        return _hadActions;
    }
    
    /**
     * Waiting and InProgress actions count as active. Together with getCompletedCount the two
     * counts add up to the size.
     */
    public int getActiveCount() {
        int activeCount = 0;
        for ( BackgroundAction backgroundAction: this ) {
            if ( !backgroundAction.getResult().hasCompleted()) activeCount++;
        }
        return activeCount;
    }
    
    public int getCompletedCount() {
        int completedCount = 0;
        for ( BackgroundAction backgroundAction: this ) {
            if ( backgroundAction.getResult().hasCompleted()) completedCount++;
        }
        return completedCount;
    }
    
    public void addChangeListener(ChangeListener changeListener) {
        if ( !ChangeListeners.contains(changeListener) ) {
            ChangeListeners.add(changeListener);
        }
    }
    
    protected void addBackgroundAction(BackgroundAction backgroundAction) {
        // The contains check stops a second relay listener from being registered on an action
        // added twice.
        if ( !this.contains(backgroundAction) ) {
            // The event is passed on unchanged, so its source is the action itself.
            backgroundAction.addProgressUpdateListener((ChangeEvent e)->{
                for ( ChangeListener changeListener: ChangeListeners ) {
                    changeListener.stateChanged(e);
                }
            });
            _hadActions = true;
            this.add(backgroundAction);
        }
    }

    
    
}
