/*
 * Styles a JLabel as a link: blue text, a hand cursor, and text that getText returns wrapped in an
 * HTML anchor.
 */
package com.lanlarex.supporter.ui;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.JLabel;

public class JLinkLabel extends JLabel {
    
    private final String html = "<html><a href=''>%s</a></html>";

    public JLinkLabel() {
        super();
        
        initializeComponents();
    }

    private void initializeComponents() {
        setForeground(Color.BLUE);
        setToolTipText(super.getToolTipText());
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
    
    @Override
    public String getText() {
        // Wraps on each read; the stored text stays plain.
        return String.format(html, super.getText());
    }
}
