package com.lanlarex.supporter.beacon.dialogs;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Renders each list row as a checkbox; this one component is reused for every row, so each call
 * must reset all of its properties.
 */
class CheckboxListCellRenderer extends JCheckBox implements ListCellRenderer {
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        CheckListItem item = (CheckListItem) value;
        setComponentOrientation(list.getComponentOrientation());
        setFont(list.getFont());
        setBackground(list.getBackground());
        setForeground(list.getForeground());
        // The tick comes from the item's own flag; the list's isSelected argument is not used.
        setSelected(item.isSelected());
        setEnabled(list.isEnabled());
        // The item's value is a TableColumn, and its header value becomes the checkbox label.
        TableColumn tc = (TableColumn) item.getValue();
        setText(value == null ? "" : (String) tc.getHeaderValue());
        return this;
    }
}
