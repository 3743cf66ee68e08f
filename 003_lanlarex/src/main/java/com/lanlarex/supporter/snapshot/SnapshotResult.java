/*
 * The four outcomes a snapshot run reports through SnapshotListener.snapshotResult.
 */
package com.lanlarex.supporter.snapshot;

public enum SnapshotResult {
    Success,
    Errors,
    Failed,
    Aborted
}
