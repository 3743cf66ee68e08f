package com.lanlarex.supporter.beacon.dialogs;

import javax.swing.JFrame;

/**
 * Owner frame that gives dialogs a title. It has no decorations and is centred on the screen.
 */
class DummyFrame extends JFrame {
    DummyFrame(String title) {
        super(title);
        setUndecorated(true);
        setLocationRelativeTo(null);
    }
}
