/*
 * Hands a given event to the inherited notifyListeners with a callback that invokes fileLoaded or
 * libraryLoaded on a listener, passing the same event object unchanged.
 */
package com.lanlarex.supporter.snapshot.library;

import com.lanlarex.janoslib.EventListenerNotifier;

public class SnapshotLibraryNotifier extends EventListenerNotifier<SnapshotLibraryListener> {

	public void notifySnapshotFileLoaded(SnapshotLibraryEvent eventObject) {
		super.notifyListeners(listener -> listener.fileLoaded(eventObject));
	}

	public void notifySnapshotLibraryLoaded(SnapshotLibraryEvent eventObject) {
		super.notifyListeners(listener -> listener.libraryLoaded(eventObject));
	}
}
