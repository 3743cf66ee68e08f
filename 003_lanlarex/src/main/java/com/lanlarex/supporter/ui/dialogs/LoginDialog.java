package com.lanlarex.supporter.ui.dialogs;

import com.lanlarex.supporter.beacon.dialogs.LoginDialog2;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The credentials prompt of LoginDialog2 with a line above the fields that says what the
 * credentials are for.
 */
public class LoginDialog extends LoginDialog2 {
    private final JLabel _descriptionLabel = new JLabel();

    public LoginDialog(Frame parent, boolean modal) {
        super(parent, modal);
        _descriptionLabel.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(_descriptionLabel, BorderLayout.NORTH);
        panel.add(getContentPane(), BorderLayout.CENTER);
        setContentPane(panel);
    }

    public void setDescription(String description) {
        _descriptionLabel.setText(description);
        pack();
    }
}
