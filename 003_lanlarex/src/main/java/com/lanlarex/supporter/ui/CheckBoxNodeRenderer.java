package com.lanlarex.supporter.ui;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Draws a node whose user object is a CheckBoxNodeData as a check box with the data's text and
 * check state. Any other node is drawn as a plain tree label.
 */
public class CheckBoxNodeRenderer implements TreeCellRenderer {
    private final JCheckBox _checkBox = new JCheckBox();
    private final DefaultTreeCellRenderer _defaultRenderer = new DefaultTreeCellRenderer();

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        Object userObject = (value instanceof DefaultMutableTreeNode) ? ((DefaultMutableTreeNode) value).getUserObject() : null;
        if (!(userObject instanceof CheckBoxNodeData)) {
            return _defaultRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        }

        CheckBoxNodeData data = (CheckBoxNodeData) userObject;
        _checkBox.setText(data.getText());
        _checkBox.setSelected(data.isChecked());
        _checkBox.setFont(tree.getFont());
        _checkBox.setEnabled(tree.isEnabled());
        _checkBox.setOpaque(selected);
        _checkBox.setForeground(UIManager.getColor(selected ? "Tree.selectionForeground" : "Tree.textForeground"));
        _checkBox.setBackground(UIManager.getColor(selected ? "Tree.selectionBackground" : "Tree.textBackground"));
        return _checkBox;
    }
}
