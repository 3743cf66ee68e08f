package com.lanlarex.supporter.cinema;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * "Macro Execution Utility" dialog. Nothing in the code tells what it holds, so it is the bare
 * dialog with its title.
 */
public class MacroExecutionDialog extends JDialog {

    public MacroExecutionDialog(Frame parent, boolean modal) {
        super(parent, "Macro Execution Utility", modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
    }
}
