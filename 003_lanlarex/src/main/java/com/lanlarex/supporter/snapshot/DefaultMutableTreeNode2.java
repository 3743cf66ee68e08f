/*
 * Swing tree node whose child lookup returns null instead of throwing when an index is invalid.
 */
package com.lanlarex.supporter.snapshot;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class DefaultMutableTreeNode2 extends DefaultMutableTreeNode {
    public DefaultMutableTreeNode2() {
        super();
    }

    public DefaultMutableTreeNode2(Object userObject) {
        super(userObject);
    }

    /**
     * Any exception from the parent class, such as one for an out-of-range index, is printed and
     * swallowed, so callers must handle a null child.
     */
    @Override
    public TreeNode getChildAt(int index) {
        try {
            return super.getChildAt(index);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
}
