package com.lanlarex.supporter.jrget.treeview;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/**
 * Tree model whose root is the model object itself, with two fixed child nodes. Each query
 * dispatches on the node's type. The root is answered from _children. A node that is itself a
 * TreeModel is delegated to, with that node passed as its own parent. A TreeNode answers through
 * its own methods, and any other object counts as a childless leaf. The DefaultMutableTreeNode
 * passed to super is never reached through these methods, because getRoot returns this.
 */
class UpdatesModel2 extends DefaultTreeModel {

/**
 * Insertion order fixes the indices: the official packages node is child 0 and the local projects
 * node is child 1.
 */
private final ArrayList<Object> _children = new ArrayList();
private final Vector listeners = new Vector();

public UpdatesModel2() {
    super(new DefaultMutableTreeNode());
    _children.add(new OfficialUpdatePackagesTreeNode(this));
    _children.add(new LocalUpdateProjectsTreeNode(this));
}

@Override
public Object getRoot() {
    return this;
}

public Object getChild(Object parent, int index) {
    if (this == parent) {
        return _children.get(index);
    }
    else if (parent instanceof TreeModel) {
        // The node is passed as the parent, so a nested model must treat a query about itself as a
        // query about its own root, just as this class does.
        return ((TreeModel)parent).getChild(parent, index);
    }
    else if (parent instanceof TreeNode) {
        return ((TreeNode)parent).getChildAt(index);
    }
    return null;
}

public int getChildCount(Object parent) {
    if (this == parent) {
        return _children.size();
    }
    else if (parent instanceof TreeModel) {
        return ((TreeModel)parent).getChildCount(parent);
    }
    else if (parent instanceof TreeNode) {
        return ((TreeNode)parent).getChildCount();
    }
    return 0;
}

public int getIndexOfChild(Object parent, Object child) {
    if (this == parent) {
        return _children.indexOf(child);
    }
    else if (parent instanceof TreeModel) {
        return ((TreeModel)parent).getIndexOfChild(parent, child);
    }
    else if (parent instanceof TreeNode) {
        // A child that is not a TreeNode throws ClassCastException here.
        return ((TreeNode)parent).getIndex((TreeNode)child);
    }
    return 0;
}

public boolean isLeaf(Object node) {
    if (this == node) {
        return false;
    }
    else if (node instanceof TreeModel) {
        return ((TreeModel)node).isLeaf(node);
    }
    else if (node instanceof TreeNode) {
        return ((TreeNode)node).isLeaf();
    }
    return true;
}

}
