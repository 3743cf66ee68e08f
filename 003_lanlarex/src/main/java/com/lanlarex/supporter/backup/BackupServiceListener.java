/*
 * Callbacks the engine fires on its own thread around each unit's backup.
 */
package com.lanlarex.supporter.backup;

import java.util.EventObject;

public interface BackupServiceListener
{
    void jniorBackupStarted(EventObject event);

    void jniorBackupEnded(EventObject event);
}
