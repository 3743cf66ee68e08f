package com.lanlarex.supporter.ui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Header renderer that left-aligns the column titles. The painting, including the sort arrow, is
 * left to the header renderer the table had when this one was made.
 */
public class TableHeaderRenderer implements TableCellRenderer {
    private final TableCellRenderer _renderer;

    public TableHeaderRenderer(JTable table) {
        _renderer = table.getTableHeader().getDefaultRenderer();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component c = _renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (c instanceof JLabel) {
            ((JLabel) c).setHorizontalAlignment(JLabel.LEFT);
        }
        return c;
    }
}
