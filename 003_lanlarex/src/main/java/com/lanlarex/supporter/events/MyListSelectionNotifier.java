/*
 * Broadcasts list selection events to registered MyListSelectionListener instances through the
 * inherited notifyListeners, with one call for the before-change notification and one for the
 * change itself.
 */
package com.lanlarex.supporter.events;

import com.lanlarex.janoslib.EventListenerNotifier;
import com.lanlarex.supporter.ui.dialogs.MyListSelectionListener;

import javax.swing.event.ListSelectionEvent;

public class MyListSelectionNotifier extends EventListenerNotifier<MyListSelectionListener> {


    public void fireBeforeValueChangeEvent(ListSelectionEvent event) {
        notifyListeners((l) -> l.beforeValueChange(event));
    }

    public void fireValueChangeEvent(ListSelectionEvent event) {
        notifyListeners((l) -> l.valueChanged(event));
    }
}
