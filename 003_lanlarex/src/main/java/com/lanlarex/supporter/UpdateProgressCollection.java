/*
 * Keeps its own static BackgroundActionCollection, separate from SnapshotProgressCollection's, and
 * forwards listener registration and new actions to it, so all callers share that one.
 */
package com.lanlarex.supporter;

import com.lanlarex.supporter.snapshot.BackgroundActionCollection;

import javax.swing.event.ChangeListener;

public class UpdateProgressCollection {
    private static final BackgroundActionCollection Instance = new BackgroundActionCollection();

    public static void addChangeListener(ChangeListener changeListener) {
        Instance.addChangeListener(changeListener);
    }

    public static void addBackgroundAction(BackgroundAction backgroundAction) {
        Instance.addBackgroundAction(backgroundAction);
    }
}
