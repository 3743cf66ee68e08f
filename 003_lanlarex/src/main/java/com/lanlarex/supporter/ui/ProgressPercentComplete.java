/*
 * Gives UI code one method to poll how complete a task is.
 */
package com.lanlarex.supporter.ui;

public interface ProgressPercentComplete {
    public double getPercentComplete();
}
