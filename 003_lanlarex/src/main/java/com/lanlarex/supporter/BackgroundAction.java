/*
 * Base for work that runs once on its own thread and is listed as a notification. Subclasses
 * implement run(), report progress through update(), and finish through complete() or the
 * ActionResult. Both update() calls and every status change of the ActionResult reach the
 * listeners added here, each as a ChangeEvent whose source is this action. Listeners run on the
 * thread that caused the change, usually the action's worker thread.
 */
package com.lanlarex.supporter;

import com.lanlarex.janoslib.net.beacon.JniorInfo;

import java.util.ArrayList;
import java.util.Date;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class BackgroundAction extends Notification implements Runnable {
    
    private Thread _thread = null;
    private final ArrayList<ChangeListener> _progressListeners = new ArrayList<ChangeListener>();
    private final JniorInfo _jniorInfo;
    
    
    private long _startedTime;
    private int _percentage = 0;
    private final ActionResult _result;
    
    
    protected BackgroundAction(JniorInfo jniorInfo) {
        _jniorInfo = jniorInfo;
        _result = new ActionResult();
        
        // Status changes of the result are relayed as events from this action, so listeners can
        // cast the source to BackgroundAction.
        _result.addProgressUpdateListener((ChangeEvent e)->{
            updateChangeListeners();
        });
    }

    public JniorInfo getJniorInfo() {
        return _jniorInfo;
    }
    
    /**
     * get the result of this action
     * @return
     */
    public ActionResult getResult() {
        return _result;
    }

    /**
     * add a listener for progress updates
     * @param changeListener
     */
    public void addProgressUpdateListener(ChangeListener changeListener) {
        synchronized(_progressListeners) {
            _progressListeners.add(changeListener);
        }
    }
    
    protected void update(String description) {
        // Keeps the last percentage, which starts at 0.
        update(description, _percentage);
    }    

    protected void update(String desctiption, int percent) {
        // An action built with no JniorInfo cannot report progress, because each update throws
        // instead.
        if ( null == _jniorInfo ) throw new RuntimeException("Must set Jnior Info object");
        // _timestamp and _description are inherited from Notification.
        _timestamp = System.currentTimeMillis();
        _description = desctiption;
        _percentage = percent;

        updateChangeListeners();
    }
    
    private void updateChangeListeners() {
        synchronized(_progressListeners) {
            ChangeEvent changeEvent = new ChangeEvent(this);
            for ( ChangeListener changeListener: _progressListeners ) {
                changeListener.stateChanged(changeEvent);
            }
        }
    }
    
    
    /**
     * start the action
     */
    public void start() {
        // Only the first call records the start time and starts a thread. Later calls do nothing,
        // even after the action has finished.
        if ( null == _thread ) {
            _startedTime = System.currentTimeMillis();
            _thread = new Thread(this);
            _thread.start();
        }
    }
    
    
    /**
     * the title of the action
     * @return 
     */
    public abstract String getTitle();
    
    protected long getStartedTime() {
        return _startedTime;
    }
    
    public Date getStartTime() {
        // Before start() this is the epoch, since _startedTime is still 0.
        return new Date(_startedTime);
    }
    
    /**
     * Marks the action done: the result becomes Success unless it already ended another way.
     */
    protected void complete() {
        _result.complete();
    }
    
    public boolean isComplete() {
        // True once the result is Success, Aborted or Failed.
        return _result.hasCompleted();
    }
    
    public int getPercentage() {
        return _percentage;
    }
    
    @Override
    public abstract void run();
}
