package com.lanlarex.supporter.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * A status bar that can be added to a panel and write status text across it
 * statically.
 */
public class StatusBar extends JPanel {

    /**
     * One label shared by every status bar; adding it to a second panel moves it there, and
     * setStatusText updates whichever panel holds it.
     */
    private final static JLabel _statusLabel = new JLabel("");
    
    /**
     * Add a status bar to the provided panel.
     *
     * @param panel The panel to add the status bar to (SOUTH).
     *
     */
    public static void addStatusBar(final JPanel panel) {
        
        JPanel statusPanel = new JPanel();

        // Give the panel a lowered bevel border
        statusPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
        
        // Add the panel to the provided container (SOUTH)
        panel.add(statusPanel, BorderLayout.SOUTH);
        // Width comes from the panel's current size, which is 0 before layout; the 24-pixel height
        // is the fixed part.
        statusPanel.setPreferredSize(new Dimension(panel.getWidth(), 24));
        
        statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.X_AXIS));
        
        _statusLabel.setHorizontalAlignment(SwingConstants.LEFT);
        _statusLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        statusPanel.add(_statusLabel);
    }
    
    /**
     * Height of the bar that addStatusBar added; 0 before there is one.
     */
    public static int getBarHeight() {
        return null == _statusLabel.getParent() ? 0 : _statusLabel.getParent().getHeight();
    }
    
    /**
     * Set the text of the status label
     * 
     * @param text The text that will set to the label on the status bar.
     */
    public static void setStatusText(String text) {
        _statusLabel.setText(text);
    }
}
