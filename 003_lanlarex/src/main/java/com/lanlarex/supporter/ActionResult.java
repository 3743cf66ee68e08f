package com.lanlarex.supporter;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Status of one action. Progress listeners are told of each status change.
 */
public class ActionResult {
    
    private final ArrayList<ChangeListener> _progressListeners = new ArrayList<ChangeListener>();

    /**
     * add a listener for progress updates
     * @param changeListener
     */
    public void addProgressUpdateListener(ChangeListener changeListener) {
        synchronized(_progressListeners) {
            _progressListeners.add(changeListener);
        }
    }    
    
    /**
     * Listeners run on the calling thread while the list lock is held.
     */
    private void updateChangeListeners() {
        synchronized(_progressListeners) {
            ChangeEvent changeEvent = new ChangeEvent(this);
            for ( ChangeListener changeListener: _progressListeners ) {
                changeListener.stateChanged(changeEvent);
            }
        }
    }
    
    /**
     * Notifies only on a real change; setting the same status again stays silent.
     */
    private void updateStatus(Status newStatus) {
        if ( newStatus != _status ) {
            _status = newStatus;
            updateChangeListeners();
        }
    }

    
    
    /**
     * Order matters: hasCompleted treats every value after InProgress as completed, so any new
     * unfinished state must go before Success.
     */
    public enum Status {
        Waiting, InProgress, Success, Aborted, Failed
    }
    
    private Status _status = Status.Waiting;
    /**
     * get the status of the action
     * @return
     */
    public Status getStatus() {
        return _status;
    }
    
    
    /**
     * indicate that the action has begun
     */
    public void start() {
        // Sets InProgress and notifies on every call, even when already in progress or completed.
        _status = Status.InProgress;
        updateChangeListeners();
    }

    /**
     * check to see if the action is currently "in progress"
     * @return
     */
    public boolean isInProgress() {
        return Status.InProgress == _status;
    }
    
    /**
     * check to see if the action has completed in any way
     * @return
     */
    public boolean hasCompleted() {
        return Status.InProgress.ordinal() < _status.ordinal(); //both waiting and in progress come before any completion status
    }
    
    /**
     * indicate that the action has completed successfully
     */
    public void complete() {
        // Only Waiting or InProgress become Success; a completed action keeps its status.
        if ( Status.Waiting == _status || Status.InProgress == _status ) updateStatus(Status.Success);
    }
    
    /**
     * check to see if the action was completed successfully
     * @return
     */
    public boolean wasSuccessful() {
        return Status.Success == _status;
    }
    
    private String _abortReason;
    /**
     * abort the action
     */
    public void abort() {
        abort(null);
    }
    
    /**
     * abort the action with the given reason
     */
    public void abort(String abortReason) {
        // Unlike complete(), this replaces any status. The reason is stored before listeners run.
        _abortReason = abortReason;
        updateStatus(Status.Aborted);
    }
    
    /**
     * was the action aborted?
     * @return
     */
    public boolean wasAborted() {
        return Status.Aborted == _status;
    }
    
    
    public String getAbortReason() {
        return _abortReason;
    }
    
    private String _failedMessage;
    private Exception _exception;
    
    /**
     * indicate that the action has failed
     */
    public void fail(String message) {
        fail(message, null);
    }

    /**
     * indicate that the action has failed
     */
    public void fail(String message, Exception ex) {
        // Replaces any status. The message and exception are stored before listeners run.
        _failedMessage = message;
        _exception = ex;
        updateStatus(Status.Failed);
    }
    
    /**
     * was the action failed?
     * @return
     */
    public boolean hasFailed() {
        return Status.Failed == _status;
    }
    
    
    public String getFailedMessage() {
        return _failedMessage;
    }

    
    public Exception getError() {
        return _exception;
    }
    
    

}//end class
