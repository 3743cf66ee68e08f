/*
 * Tree node for one part of a zip entry path; it keeps the zip path and entry name so that
 * getContents can extract that entry's bytes through ZipUtils when asked.
 */
package com.lanlarex.supporter.snapshot;

import com.lanlarex.janoslib.utils.ZipUtils;

import javax.swing.tree.DefaultMutableTreeNode;

public class ZipEntryNode extends DefaultMutableTreeNode {

    private String _zipFilePath;
    private String _zipEntry;

    public ZipEntryNode(String name) {
        super(name);
    }

    public void setZipInfo(String zipFilePath, String zipEntry) {
        _zipFilePath = zipFilePath;
        _zipEntry = zipEntry;
    }
    
    public byte[] getContents() throws Exception {
        try {
            return ZipUtils.extractEntry(_zipFilePath, _zipEntry);
        } catch (Exception ex) {
            throw ex;
        }
    }

}
