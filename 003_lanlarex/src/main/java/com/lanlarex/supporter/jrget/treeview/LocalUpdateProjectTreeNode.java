package com.lanlarex.supporter.jrget.treeview;

import com.lanlarex.supporter.snapshot.DefaultMutableTreeNode2;

import java.io.File;

/**
 * One local update project file, shown by its name.
 */
class LocalUpdateProjectTreeNode extends DefaultMutableTreeNode2 {

    LocalUpdateProjectTreeNode(File file) {
        super(file.getName());
    }
}
