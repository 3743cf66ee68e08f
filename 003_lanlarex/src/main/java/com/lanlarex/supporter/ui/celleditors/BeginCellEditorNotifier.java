/*
 * Broadcasts editing start to BeginCellEditorListener instances by passing the inherited
 * notifyListeners a lambda that calls editingStarted.
 */
package com.lanlarex.supporter.ui.celleditors;

import com.lanlarex.janoslib.EventListenerNotifier;

import javax.swing.event.ChangeEvent;

class BeginCellEditorNotifier extends EventListenerNotifier<BeginCellEditorListener>
{
	public void notifyEditingStarted(ChangeEvent eventObject)
	{
		notifyListeners((l) -> l.editingStarted(eventObject));
	}
}
