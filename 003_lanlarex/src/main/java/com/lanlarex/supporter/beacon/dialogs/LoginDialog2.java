package com.lanlarex.supporter.beacon.dialogs;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Asks for a username and password. After the dialog closes, getResult returns 1 when OK was
 * pressed and 0 after Cancel or the window close box.
 */
public class LoginDialog2 extends JDialog {
    private int _result = 0;
    private final JTextField txtUsername = new JTextField(16);
    private final JPasswordField txtPassword = new JPasswordField(16);

    public LoginDialog2(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    private void initComponents() {
        setTitle("Login");
        // Closing leaves the result at 0, like Cancel.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JButton btnOK = new JButton("OK");
        btnOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _result = 1;
                setVisible(false);
            }
        });
        JButton btnCancel = new JButton("Cancel");
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                _result = 0;
                setVisible(false);
            }
        });

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 8, 4, 8);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        panel.add(new JLabel("Username"), c);
        c.gridy = 1;
        panel.add(new JLabel("Password"), c);
        c.gridx = 1;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(txtUsername, c);
        c.gridy = 1;
        panel.add(txtPassword, c);

        JPanel buttons = new JPanel();
        buttons.add(btnOK);
        buttons.add(btnCancel);
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(buttons, c);

        setContentPane(panel);
        // Enter in either field presses OK.
        getRootPane().setDefaultButton(btnOK);
        pack();
    }

    /**
     * Places the dialog over the middle of its parent, or of the screen when there is none.
     */
    public void centerParent() {
        setLocationRelativeTo(getParent());
    }

    public int getResult() {
        return _result;
    }

    public String getUsername() {
        return txtUsername.getText();
    }

    public String getPassword() {
        return new String(txtPassword.getPassword());
    }
}
