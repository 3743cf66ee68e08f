/*
 * Contract for being told that a cell editor has started editing.
 */
package com.lanlarex.supporter.ui.celleditors;

import javax.swing.event.ChangeEvent;

public interface BeginCellEditorListener
{
	void editingStarted(ChangeEvent e);
}
