/*
 * Event given to library listeners, carrying its source and an optional snapshot file, which stays
 * null when the one-argument constructor is used.
 */
package com.lanlarex.supporter.snapshot.library;

import com.lanlarex.supporter.snapshot.SnapshotFile;

import java.util.EventObject;

public class SnapshotLibraryEvent extends EventObject {
	private final SnapshotFile _snapshotFile;

	public SnapshotLibraryEvent(Object source) {
		this(source, null);
	}

	public SnapshotLibraryEvent(Object source, SnapshotFile snapshotFile) {
		super(source);
		_snapshotFile = snapshotFile;
	}

	public SnapshotFile getSnapshotFile() {
		return _snapshotFile;
	}
}
