/*
 * Keeps the snapshot tree as three fixed groups under the root, by serial, by hostname and by
 * date, each listing the SnapshotLibrary's zip files under one child node per key. refresh walks
 * every group and adds missing key nodes and zip nodes but never removes any. For each new zip
 * node it opens the archive and adds a node for every part of every entry path. Fills run on the
 * event thread: the constructor queues the first one, and refresh passes calls from other threads
 * there. A zip listed under several keys gets its own node, with its own parsed entries, in each
 * group.
 */
package com.lanlarex.supporter.snapshot;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class SnapshotTreeModel extends DefaultTreeModel {
    
    private final SnapshotLibrary _snapshotLibrary;
    /**
     * Fixed group nodes; through TreeNodeWithCount their labels show how many keys each holds.
     */
    private final TreeNodeWithCount _bySerialNode;
    private final TreeNodeWithCount _byHostnameNode;
    private final TreeNodeWithCount _byDateNode;
        
    
    public SnapshotTreeModel(DefaultMutableTreeNode rootNode, SnapshotLibrary snapshotLibrary) {
        super(rootNode);
        
        _snapshotLibrary = snapshotLibrary;
        
        // The groups are added straight to the root before any tree shows this model, so no insert
        // events are needed.
        _bySerialNode = new TreeNodeWithCount("By Serial");
        rootNode.add(_bySerialNode);

        _byHostnameNode = new TreeNodeWithCount("By Hostname");
        rootNode.add(_byHostnameNode);

        _byDateNode = new TreeNodeWithCount("By Date");
        rootNode.add(_byDateNode);
        
        // The first fill is queued on the event thread so the constructor returns before any zip
        // is opened.
        SwingUtilities.invokeLater(this::refresh);
        
    }
    
    /**
     * Runs on the event thread, where the tree reads the model; a call from another thread is
     * passed there. Synchronized so the initial fill and later refreshes never interleave. An
     * exception in one grouping skips the groupings after it.
     */
    public void refresh() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this::refresh);
            return;
        }
        synchronized(this) {
            try {
                enumerateBySerial();
                enumerateByHostname();
                enumerateByDate();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * For each serial, finds the child whose bare text matches or appends a new one at the end,
     * then adds a zip node for each file not yet under it. Presence is tested by reference (==),
     * so a file counts as shown only when the library returns the same File object as on an
     * earlier pass. New zip nodes go in at index 0, so files [a, b] end up shown as b then a.
     */
    private void enumerateBySerial() {
        String[] serialNumberStrings = _snapshotLibrary.getSerialNumbers();
        for (String serialNumberString : serialNumberStrings) {
            DefaultMutableTreeNode serialNode = null;
            Enumeration<TreeNodeWithCount> enumeration = (Enumeration) _bySerialNode.children();
            while (enumeration.hasMoreElements()) {
                TreeNodeWithCount treeNode = enumeration.nextElement();
                if (treeNode.getText().equals(serialNumberString)) {
                    serialNode = treeNode;
                    break;
                }
            }
            if (null == serialNode) {
                serialNode = new TreeNodeWithCount(serialNumberString);
                super.insertNodeInto(serialNode, this._bySerialNode, _bySerialNode.getChildCount());
            }
            
            File[] files = _snapshotLibrary.getFilesForSerialNumber(serialNumberString);
            for (File file : files) {
                ZipFileNode zipNode = null;
                Enumeration<ZipFileNode> serialNodeEnumeration = (Enumeration) serialNode.children();
                while (serialNodeEnumeration.hasMoreElements()) {
                    ZipFileNode treeNode = serialNodeEnumeration.nextElement();
                    if (treeNode.getFile() == file) {
                        zipNode = treeNode;
                        break;
                    }
                }
                if (null == zipNode) {
                    zipNode = new ZipFileNode(file);
                    buildFileInfoStructureFromZip(file, zipNode);
                    super.insertNodeInto(zipNode, serialNode, 0);
                }
            }
        }
        // Fired even when nothing was added, so the group's subtree and its count labels are
        // redrawn on every refresh.
        super.nodeStructureChanged(this._bySerialNode);
    }
    
    /**
     * Same steps as enumerateBySerial, keyed by the library's hostnames and getFilesForHostname.
     */
    private void enumerateByHostname() {
        String[] hostnameStrings = _snapshotLibrary.getHostnames();
        for (String hostnameString : hostnameStrings) {
            DefaultMutableTreeNode hostnameNode = null;
            Enumeration<TreeNodeWithCount> enumeration = (Enumeration) _byHostnameNode.children();
            while (enumeration.hasMoreElements()) {
                TreeNodeWithCount treeNode = enumeration.nextElement();
                if (treeNode.getText().equals(hostnameString)) {
                    hostnameNode = treeNode;
                    break;
                }
            }
            if (null == hostnameNode) {
                hostnameNode = new TreeNodeWithCount(hostnameString);
                super.insertNodeInto(hostnameNode, this._byHostnameNode, _byHostnameNode.getChildCount());
            }
            
            File[] files = _snapshotLibrary.getFilesForHostname(hostnameString);
            for (File file : files) {
                ZipFileNode zipNode = null;
                Enumeration<ZipFileNode> hostnameNodeEnumeration = (Enumeration) hostnameNode.children();
                while (hostnameNodeEnumeration.hasMoreElements()) {
                    ZipFileNode treeNode = hostnameNodeEnumeration.nextElement();
                    if (treeNode.getFile() == file) {
                        zipNode = treeNode;
                        break;
                    }
                }
                if (null == zipNode) {
                    zipNode = new ZipFileNode(file);
                    buildFileInfoStructureFromZip(file, zipNode);
                    super.insertNodeInto(zipNode, hostnameNode, 0);
                }
            }
        }
        super.nodeStructureChanged(this._byHostnameNode);
    }
    
    /**
     * Same steps as enumerateBySerial, keyed by the library's date strings and getFilesForDate;
     * keys are appended in the order the library returns them.
     */
    private void enumerateByDate() {
        String[] dateStrings = _snapshotLibrary.getDates();
        for (String dateString : dateStrings) {
            DefaultMutableTreeNode dateNode = null;
            Enumeration<TreeNodeWithCount> enumeration = (Enumeration) _byDateNode.children();
            while (enumeration.hasMoreElements()) {
                TreeNodeWithCount treeNode = enumeration.nextElement();
                if (treeNode.getText().equals(dateString)) {
                    dateNode = treeNode;
                    break;
                }
            }
            if (null == dateNode) {
                dateNode = new TreeNodeWithCount(dateString);
                super.insertNodeInto(dateNode, this._byDateNode, _byDateNode.getChildCount());
            }
            
            File[] files = _snapshotLibrary.getFilesForDate(dateString);
            for (File file : files) {
                ZipFileNode zipNode = null;
                Enumeration<ZipFileNode> dateNodeEnumeration = (Enumeration) dateNode.children();
                while (dateNodeEnumeration.hasMoreElements()) {
                    ZipFileNode treeNode = dateNodeEnumeration.nextElement();
                    if (treeNode.getFile() == file) {
                        zipNode = treeNode;
                        break;
                    }
                }
                if (null == zipNode) {
                    zipNode = new ZipFileNode(file);
                    buildFileInfoStructureFromZip(file, zipNode);
                    super.insertNodeInto(zipNode, dateNode, 0);
                }
            }
        }
        super.nodeStructureChanged(this._byDateNode);
    }
    
    
       
    
    /**
     * Turns each entry name into a chain of ZipEntryNode children under node, reusing a child
     * whose text equals the path part. Entries etc/a.cfg and etc/b.cfg give one etc node with
     * children a.cfg and b.cfg. Each created node records the entry that first created it, so etc
     * points at etc/a.cfg. Plain add is used because the zip node is not in the tree yet, so no
     * model events are due.
     */
    private void buildFileInfoStructureFromZip(File file, DefaultMutableTreeNode node) {
        // A missing path or a directory leaves the zip node with no children.
        if (file.isFile()) {
            try (ZipFile zipFile = new ZipFile(file.getPath())) {
                Enumeration<ZipEntry> zipEnumeration = (Enumeration<ZipEntry>) zipFile.entries();
                while (zipEnumeration.hasMoreElements()) {
                    ZipEntry zipEntry = zipEnumeration.nextElement();
                    // find each node in the path
                    String[] zipEntryPath = zipEntry.getName().split("/");
                    DefaultMutableTreeNode treeNode = node;
                    for (String part : zipEntryPath) {
                        boolean found = false;
                        for (int i = 0; i < treeNode.getChildCount(); i++) {
                            DefaultMutableTreeNode tn = (DefaultMutableTreeNode) treeNode.getChildAt(i);
                            if (part.equals(tn.toString())) {
                                treeNode = tn;
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            // create node
                            ZipEntryNode cn = new ZipEntryNode(part);
                            cn.setZipInfo(file.getPath(), zipEntry.getName());
                            treeNode.add(cn);
                            treeNode = cn;
                        }
                    }
                }
            }
            catch (Exception ex) {
                // A zip that cannot be opened or read is only printed; nodes added before the
                // failure stay, and the caller still inserts the zip node.
                Exception wrapped = new Exception("error opening " + file.getPath(), ex);
                wrapped.printStackTrace();
            }
        }

    }
    
}
