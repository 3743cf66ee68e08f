package com.lanlarex.supporter.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * Lets a click toggle the check box of a node whose user object is a CheckBoxNodeData. The edit
 * ends on the click, and the value handed back is a new CheckBoxNodeData over the same object with
 * the new check state, which the tree model stores as the node's user object.
 */
public class CheckBoxNodeEditor extends AbstractCellEditor implements TreeCellEditor {
    private final JTree _tree;
    private final JCheckBox _checkBox = new JCheckBox();
    private CheckBoxNodeData _data;

    public CheckBoxNodeEditor(JTree tree) {
        _tree = tree;
        _checkBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                stopCellEditing();
            }
        });
    }

    @Override
    public Object getCellEditorValue() {
        return new CheckBoxNodeData(_data.getObject(), _checkBox.isSelected());
    }

    /**
     * Only mouse events on a node holding a CheckBoxNodeData start an edit.
     */
    @Override
    public boolean isCellEditable(EventObject event) {
        if (event instanceof MouseEvent) {
            MouseEvent mouseEvent = (MouseEvent) event;
            TreePath path = _tree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
            if (null != path && path.getLastPathComponent() instanceof DefaultMutableTreeNode) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                return node.getUserObject() instanceof CheckBoxNodeData;
            }
        }
        return false;
    }

    @Override
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
        _data = (CheckBoxNodeData) ((DefaultMutableTreeNode) value).getUserObject();
        _checkBox.setText(_data.getText());
        _checkBox.setSelected(_data.isChecked());
        _checkBox.setFont(tree.getFont());
        _checkBox.setOpaque(false);
        return _checkBox;
    }
}
