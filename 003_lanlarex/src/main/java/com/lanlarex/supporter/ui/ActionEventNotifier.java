/*
 * Passes one ActionEvent to the inherited notifyListeners, which calls actionPerformed with that
 * same event object on the registered listeners.
 */
package com.lanlarex.supporter.ui;

import com.lanlarex.janoslib.EventListenerNotifier;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ActionEventNotifier extends EventListenerNotifier<ActionListener> {
    public ActionEventNotifier() {
        super();
    }

    public void notifyActionEvent(ActionEvent eventObject) {
        super.notifyListeners(listener -> listener.actionPerformed(eventObject));
    }
}
