package com.lanlarex.protocols.jmpprotocol.helpers;

/**
 * One entry of a remote directory listing: name, size, modification time in epoch milliseconds,
 * and whether it is a file or a directory.
 */
public class FileListing {

    private String _name;
    private long _size;
    private long _timestamp;
    private boolean _isFile;

    public FileListing() {
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public long getSize() {
        return _size;
    }

    public void setSize(long size) {
        _size = size;
    }

    public long getTimestamp() {
        return _timestamp;
    }

    public void setTimestamp(long timestamp) {
        _timestamp = timestamp;
    }

    public void setIsFile(boolean isFile) {
        _isFile = isFile;
    }

    public boolean isDirectory() {
        return !_isFile;
    }
}
