package com.lanlarex.supporter.ui.jtreetable;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellRenderer;

/**
 * The tree of a JTreeTable, used as the renderer of its tree column. The tree is as tall as the
 * table and is shifted up for each row it paints, so every cell shows its own row of the tree.
 */
public class TreeTableCellRenderer extends JTree implements TableCellRenderer {
    private final JTreeTable _treeTable;
    /** The row being painted. */
    private int _visibleRow;

    public TreeTableCellRenderer(JTreeTable treeTable, TreeTableModel treeTableModel) {
        super(treeTableModel);
        _treeTable = treeTable;
        // Tree rows and table rows must have the same height to line up.
        setRowHeight(treeTable.getRowHeight());
    }

    /**
     * Keeps the table's row height the same as the tree's.
     */
    @Override
    public void setRowHeight(int rowHeight) {
        if (0 < rowHeight) {
            super.setRowHeight(rowHeight);
            // _treeTable is still null while the JTree constructor installs its UI.
            if (null != _treeTable && _treeTable.getRowHeight() != rowHeight) {
                _treeTable.setRowHeight(getRowHeight());
            }
        }
    }

    /**
     * The tree always spans the full height of the table.
     */
    @Override
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, 0, w, _treeTable.getHeight());
    }

    @Override
    public void paint(Graphics g) {
        g.translate(0, -_visibleRow * getRowHeight());
        super.paint(g);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        _visibleRow = row;
        return this;
    }
}
