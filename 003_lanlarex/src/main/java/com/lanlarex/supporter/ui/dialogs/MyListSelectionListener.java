/*
 * Extends the Swing selection listener with a callback for just before a selection value changes.
 */
package com.lanlarex.supporter.ui.dialogs;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public interface MyListSelectionListener extends ListSelectionListener
{
	void beforeValueChange(ListSelectionEvent e);
}
