/*
 * Builds an in-memory tree of names in which a trailing slash marks a directory. Each node's path
 * is its parent's path followed by its own name. Nodes are linked through addChild, which also
 * sets the child's parent and path. getFiles and getDirectories split the direct children using
 * that slash rule.
 */
package com.lanlarex.supporter.snapshot;

import java.util.ArrayList;

public class FileInfo {

    private final String _name;
    private final ArrayList<FileInfo> _children = new ArrayList<>();
    /**
     * Starts as the bare name and is rebuilt only when setParent runs.
     */
    private String _path = "";
    private FileInfo _parent = null;

    public FileInfo(final String name_) {
        _name = name_;
        _path = name_;
    }

    public String getName() {
        return _name;
    }

    /**
     * Returns the live list. Adding to it directly skips setParent, which leaves that child's
     * parent null and its path unprefixed.
     */
    public ArrayList<FileInfo> getChildren() {
        return _children;
    }

    public ArrayList<FileInfo> getFiles() {
        ArrayList<FileInfo> files = new ArrayList<>();
        for (FileInfo child : _children) {
            if (!child.isDirectory()) {
                files.add(child);
            }
        }
        return files;
    }

    public ArrayList<FileInfo> getDirectories() {
        ArrayList<FileInfo> directories = new ArrayList<>();
        for (FileInfo child : _children) {
            if (child.isDirectory()) {
                directories.add(child);
            }
        }
        return directories;
    }

    public FileInfo getParent() {
        return _parent;
    }

    public void setParent(FileInfo parentFileInfo) {
        _parent = parentFileInfo;
        // Plain concatenation relies on directory names ending in a slash: parent path "logs/"
        // plus "a.txt" gives "logs/a.txt". Descendants keep their old paths, so nodes must be
        // attached from the root down.
        _path = parentFileInfo.getPath() + _name;
    }

    public String getPath() {
        return _path;
    }

    public void addChild(FileInfo fileInfo) {
        _children.add(fileInfo);
        fileInfo.setParent(this);
    }

    public boolean isDirectory() {
        return _name.endsWith("/");
    }

    @Override
    public String toString() {
        return String.format("%s : %d children", _path, _children.size());
    }
}
