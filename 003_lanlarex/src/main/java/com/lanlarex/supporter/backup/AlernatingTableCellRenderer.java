package com.lanlarex.supporter.backup;

import com.lanlarex.supporter.ui.ColorConstants;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer that stripes unselected rows, white on even rows and light gray on odd ones.
 * Selected rows keep the table's selection colors.
 */
public class AlernatingTableCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (!isSelected) {
            c.setBackground((0 == (row % 2)) ? Color.WHITE : ColorConstants.LIGHT_GRAY);
        }
        return c;
    }
}
