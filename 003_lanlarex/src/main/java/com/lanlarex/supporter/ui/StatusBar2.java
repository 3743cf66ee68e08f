/*
 * Horizontal status strip holding a left-aligned label and a progress bar. Each has 4 pixels of
 * empty padding, and the bar asks for 100 by 24 pixels. BoxLayout lays them out left to right in
 * the order they are added.
 */
package com.lanlarex.supporter.ui;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class StatusBar2 extends JPanel {
    private final JLabel _statusLabel = new JLabel("");
    private final JProgressBar _progressBar = new JProgressBar();
    
    public StatusBar2(){
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        
        _statusLabel.setHorizontalAlignment(JLabel.LEFT);
        _statusLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        add(_statusLabel);
        
        _progressBar.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        _progressBar.setPreferredSize(new Dimension(100, 24));
        add(_progressBar);
    }
}
