/*
 * Forwards the drop-down cell editor's two events to its registered listeners through the
 * inherited notifyListeners, passing each callback as a lambda with the row and column where the
 * event has them.
 */
package com.lanlarex.supporter.ui.celleditors;

import com.lanlarex.janoslib.EventListenerNotifier;

import javax.swing.event.ChangeEvent;

class DropDownCellEditorNotifier extends EventListenerNotifier<DropDownCellEditorListener>
{
    public void notifyEditingStarted( ChangeEvent eventObject, int row, int column)
    {
        notifyListeners( listener -> listener.editingStarted(eventObject, row, column));
    }

    public void popupMenuWillBecomeVisible(ChangeEvent eventObject)
    {
        notifyListeners( listener -> listener.popupMenuWillBecomeVisible(eventObject));
    }
}
