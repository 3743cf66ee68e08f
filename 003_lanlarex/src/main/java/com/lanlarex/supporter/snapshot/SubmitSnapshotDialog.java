package com.lanlarex.supporter.snapshot;

import java.awt.Frame;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * "Submit Snapshot" dialog. Nothing in the code tells how a snapshot is submitted, so it only
 * shows the snapshot file it is given.
 */
public class SubmitSnapshotDialog extends JDialog {
    private final JLabel _snapshotFileLabel = new JLabel();

    public SubmitSnapshotDialog(Frame parent, boolean modal) {
        super(parent, "Submit Snapshot", modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        _snapshotFileLabel.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
        add(_snapshotFileLabel);
        pack();
    }

    public void setSnapshotFile(File snapshotFile) {
        _snapshotFileLabel.setText(snapshotFile.getPath());
        pack();
    }
}
