package com.lanlarex.supporter.ui.jtreetable;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellEditor;

/**
 * Editor of the tree column. It never edits: a mouse event on the tree column is handed to the
 * tree, moved into the tree's coordinates, so a click on a handle expands or collapses the node.
 */
public class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {
    private final JTree _tree;
    private final JTable _table;

    public TreeTableCellEditor(JTree tree, JTable table) {
        _tree = tree;
        _table = table;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        return _tree;
    }

    @Override
    public Object getCellEditorValue() {
        return null;
    }

    /**
     * Always false, so the table never starts an edit of the tree column.
     */
    @Override
    public boolean isCellEditable(EventObject e) {
        if (e instanceof MouseEvent) {
            MouseEvent me = (MouseEvent) e;
            for (int column = 0; column < _table.getColumnCount(); column++) {
                if (TreeTableModel.class == _table.getColumnClass(column)) {
                    MouseEvent treeEvent = new MouseEvent(_tree, me.getID(), me.getWhen(), me.getModifiersEx(),
                            me.getX() - _table.getCellRect(0, column, true).x, me.getY(),
                            me.getClickCount(), me.isPopupTrigger(), me.getButton());
                    _tree.dispatchEvent(treeEvent);
                    break;
                }
            }
        }
        return false;
    }
}
