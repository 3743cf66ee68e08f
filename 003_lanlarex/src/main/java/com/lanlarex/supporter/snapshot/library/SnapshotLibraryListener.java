/*
 * Callbacks for listeners told when a snapshot file or the library has loaded.
 */
package com.lanlarex.supporter.snapshot.library;

import java.util.EventListener;

public interface SnapshotLibraryListener extends EventListener {
	void fileLoaded(SnapshotLibraryEvent event);

	void libraryLoaded(SnapshotLibraryEvent event);
}
