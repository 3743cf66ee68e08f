/*
 * Callbacks for a drop-down cell editor starting to edit a cell or opening its list.
 */
package com.lanlarex.supporter.ui.celleditors;

import javax.swing.event.ChangeEvent;

public interface DropDownCellEditorListener
{
    void editingStarted( ChangeEvent eventObject, int row, int column);
    void popupMenuWillBecomeVisible(ChangeEvent eventObject);
}
