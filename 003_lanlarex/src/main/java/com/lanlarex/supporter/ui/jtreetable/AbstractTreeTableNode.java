/*
 * Base for tree nodes that also supply table cell values. Subclasses implement getValueAt to
 * return a column's value, and child lookup passes unchanged to DefaultMutableTreeNode2.
 */
package com.lanlarex.supporter.ui.jtreetable;

import com.lanlarex.supporter.snapshot.DefaultMutableTreeNode2;

import javax.swing.tree.TreeNode;

public abstract class AbstractTreeTableNode extends com.lanlarex.supporter.snapshot.DefaultMutableTreeNode2 {

	public AbstractTreeTableNode() {
		super();
	}

	public AbstractTreeTableNode(final Object userObject) {
		super(userObject);
	}

	public abstract Object getValueAt(Object userObject, int column);

	@Override
    public TreeNode getChildAt(final int index) {
        return super.getChildAt(index);
    }

}
