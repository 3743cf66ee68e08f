package com.lanlarex.supporter.snapshot;

public interface SnapshotListener {

    void loginFailed();

    void downloadFileAttempt(int index, int total, String remoteFileName);

    void downloadFileResult(int index, int total, String remoteFileName, boolean result);

    /**
     * Reports the final outcome, one of the SnapshotResult values.
     */
    void snapshotResult(Snapshot snapshot, SnapshotResult result);

    /**
     * The outcome of a TakeSnapshot of the other version; this version's listeners take no notice of it.
     */
    default void snapshotResult(TakeSnapshot snapshot) {}

}
