/*
 * Tree node whose label adds its direct child count, such as By Serial (3), while getText returns
 * the bare text used for matching.
 */
package com.lanlarex.supporter.snapshot;

import javax.swing.tree.DefaultMutableTreeNode;

public class TreeNodeWithCount extends DefaultMutableTreeNode {

    public TreeNodeWithCount(String text) {
        super(text);
    }
    
    public String getText() {
        return userObject.toString();
    }

    @Override
    public String toString() {
        return String.format("%s (%d)", userObject.toString(), super.getChildCount());
    }
    
}
