/*
 * Keeps one process-wide list of SnapshotFile objects, appended to by add() in call order;
 * getCollection() returns that same list rather than a copy.
 */
package com.lanlarex.supporter.snapshot;

import java.util.ArrayList;

public class SnapshotFileCollection {

    private static final ArrayList<SnapshotFile> Collection = new ArrayList<SnapshotFile>();

    public static void add(SnapshotFile snapshotFile) {
        Collection.add(snapshotFile);
    }
    
    public static ArrayList getCollection() {
        return Collection;
    }
    
    public static int getCount() {
        return Collection.size();
    }
    
    
}
