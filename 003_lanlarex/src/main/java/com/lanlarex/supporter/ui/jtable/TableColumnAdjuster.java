package com.lanlarex.supporter.ui.jtable;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Fits a column's width to the widest of its header and its rendered cells.
 */
public class TableColumnAdjuster {
    /**
     * Pixels added to the widest content so the text does not touch the column border.
     */
    private static final int SPACING = 6;
    private final JTable _table;

    public TableColumnAdjuster(JTable table) {
        _table = table;
    }

    /**
     * column is a view index. The width becomes the column's preferred width.
     */
    public void adjustColumn(int column) {
        TableColumn tableColumn = _table.getColumnModel().getColumn(column);

        int width = 0;
        JTableHeader header = _table.getTableHeader();
        if (null != header) {
            TableCellRenderer headerRenderer = tableColumn.getHeaderRenderer();
            if (null == headerRenderer) {
                headerRenderer = header.getDefaultRenderer();
            }
            Component c = headerRenderer.getTableCellRendererComponent(_table, tableColumn.getHeaderValue(), false, false, -1, column);
            width = c.getPreferredSize().width;
        }

        for (int row = 0; row < _table.getRowCount(); row++) {
            TableCellRenderer renderer = _table.getCellRenderer(row, column);
            Component c = _table.prepareRenderer(renderer, row, column);
            width = Math.max(width, c.getPreferredSize().width + _table.getIntercellSpacing().width);
        }

        width += SPACING;
        tableColumn.setPreferredWidth(width);
    }
}
