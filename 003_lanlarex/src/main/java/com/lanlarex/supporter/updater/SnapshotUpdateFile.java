/*
 * Wraps a SnapshotFile built from the given file; any NotSnapshotFileException from that
 * constructor passes straight to the caller.
 */
package com.lanlarex.supporter.updater;

import com.lanlarex.supporter.snapshot.NotSnapshotFileException;
import com.lanlarex.supporter.snapshot.SnapshotFile;

import java.io.File;

public class SnapshotUpdateFile {
    private final SnapshotFile _snapshotFile;
    
    public SnapshotUpdateFile(File file) throws NotSnapshotFileException {
        _snapshotFile = new SnapshotFile(file);
    }
}
