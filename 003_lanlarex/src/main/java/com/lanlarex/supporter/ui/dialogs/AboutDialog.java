package com.lanlarex.supporter.ui.dialogs;

import com.lanlarex.supporter.AssemblyInfo;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the program's name and version, closed with OK.
 */
public class AboutDialog extends JDialog {

    public AboutDialog(Frame parent, boolean modal) {
        super(parent, "About", modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JLabel label = new JLabel(AssemblyInfo.getName() + " v" + AssemblyInfo.getVersion());
        label.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
        JButton okButton = new JButton("OK");
        okButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel();
        buttons.add(okButton);

        add(label, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okButton);
        pack();
    }
}
