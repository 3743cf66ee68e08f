package com.lanlarex.supporter.ui;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Tree model listener for node changes only: a subclass supplies treeNodesChanged, and inserts,
 * removals and structure changes are ignored.
 */
public abstract class TreeNodesChangedListener implements TreeModelListener {
    @Override
    public void treeNodesInserted(TreeModelEvent e) {

    }

    @Override
    public void treeNodesRemoved(TreeModelEvent e) {

    }

    @Override
    public void treeStructureChanged(TreeModelEvent e) {

    }
}
