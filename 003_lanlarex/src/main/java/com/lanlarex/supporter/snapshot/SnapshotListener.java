package com.lanlarex.supporter.snapshot;

public interface SnapshotListener {

    void loginFailed();

    void downloadFileAttempt(int jniorId, int jniorSeries, String url);

    void downloadFileResult(int jniorId, int jniorSeries, String url, boolean result);

    /**
     * Reports the final outcome, one of the SnapshotResult values.
     */
    void snapshotResult(Snapshot snapshot, SnapshotResult result);

    /**
     * The outcome of a TakeSnapshot of the other version; this version's listeners take no notice of it.
     */
    default void snapshotResult(TakeSnapshot snapshot) {}

}
