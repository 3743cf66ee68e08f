package com.lanlarex.supporter.ui.jtreetable;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Table model over the rows the tree currently shows: row i is the node of the tree's visible row
 * i, and its cells are that node's column values. The table is refreshed when a node is expanded
 * or collapsed and when the tree model changes.
 */
public class TreeTableModelAdapter extends AbstractTableModel {
    private final JTree _tree;
    private final TreeTableModel _treeTableModel;

    public TreeTableModelAdapter(TreeTableModel treeTableModel, JTree tree) {
        _tree = tree;
        _treeTableModel = treeTableModel;

        tree.addTreeExpansionListener(new TreeExpansionListener() {
            @Override
            public void treeExpanded(TreeExpansionEvent event) {
                fireTableDataChanged();
            }

            @Override
            public void treeCollapsed(TreeExpansionEvent event) {
                fireTableDataChanged();
            }
        });

        // The tree updates its rows from the same events, so the table is refreshed afterwards.
        treeTableModel.addTreeModelListener(new TreeModelListener() {
            @Override
            public void treeNodesChanged(TreeModelEvent e) {
                delayedFireTableDataChanged();
            }

            @Override
            public void treeNodesInserted(TreeModelEvent e) {
                delayedFireTableDataChanged();
            }

            @Override
            public void treeNodesRemoved(TreeModelEvent e) {
                delayedFireTableDataChanged();
            }

            @Override
            public void treeStructureChanged(TreeModelEvent e) {
                delayedFireTableDataChanged();
            }
        });
    }

    private void delayedFireTableDataChanged() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fireTableDataChanged();
            }
        });
    }

    @Override
    public int getColumnCount() {
        return _treeTableModel.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return _treeTableModel.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return _treeTableModel.getColumnClass(column);
    }

    @Override
    public int getRowCount() {
        return _tree.getRowCount();
    }

    private Object nodeForRow(int row) {
        return _tree.getPathForRow(row).getLastPathComponent();
    }

    @Override
    public Object getValueAt(int row, int column) {
        return _treeTableModel.getValueAt(nodeForRow(row), column);
    }

    /**
     * The tree column always goes to its editor, which hands mouse clicks to the tree so nodes can
     * be expanded and collapsed.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        return TreeTableModel.class == getColumnClass(column) || _treeTableModel.isCellEditable(nodeForRow(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        _treeTableModel.setValueAt(value, nodeForRow(row), column);
    }
}
