/*
 * A Swing ChangeEvent whose source is a JniorBackup; it carries a text description of the change
 * for listeners.
 */
package com.lanlarex.supporter.backup;

import javax.swing.event.ChangeEvent;

public class BackupChangeEvent  extends ChangeEvent {
    private String _description = null;

    public BackupChangeEvent(JniorBackup source, String description) {
        super(source);
        _description = description;
    }

    
    public String getDescription() {
        return _description;
    }
}
