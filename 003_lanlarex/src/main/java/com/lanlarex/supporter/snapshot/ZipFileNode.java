/*
 * Wraps a File as a Swing tree node whose displayed label is just the file's name, and returns
 * that same File object through getFile.
 */
package com.lanlarex.supporter.snapshot;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;

public class ZipFileNode extends DefaultMutableTreeNode {

    private final File _zipFile;

    public ZipFileNode(final File zipFile) {
        _zipFile = zipFile;
    }

    // Show the zip file's name in the tree
    @Override
    public String toString() {
        return _zipFile.getName();
    }

    public File getFile() {
        return _zipFile;
    }
}
