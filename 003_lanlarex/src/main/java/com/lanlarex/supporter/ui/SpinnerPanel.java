/*
 * A small label that shows a gray-tinted SVG circle icon and turns it 10 degrees on every 30 ms
 * Swing timer tick, acting as a busy indicator. It starts hidden, but the timer runs from
 * construction whether or not it is shown. Each tick advances the angle and asks for a repaint,
 * and paintComponent rotates the graphics before the label draws the icon.
 */
package com.lanlarex.supporter.ui;

import com.formdev.flatlaf.extras.FlatSVGIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.Timer;

class SpinnerPanel extends JLabel implements ActionListener {
    /**
     * Rotation angle in degrees; it keeps growing without wrapping, which the rotation tolerates
     * because only the angle modulo 360 affects the result.
     */
    private int _rotationStep = 0;

    public SpinnerPanel() {
        super();

        setVisible( false );
        Dimension d = new Dimension( 16, 16 );
        setPreferredSize( d );
        getMinimumSize();
        setBackground( Color.red );

        setBorder( BorderFactory.createEmptyBorder( 1, 1, 1, 1 ) );
        Timer timer = new Timer( 30, this );
        timer.setRepeats( true );
        timer.start();
        FlatSVGIcon.ColorFilter colorFilter = new FlatSVGIcon.ColorFilter();
        // Recolors the black parts of the SVG to gray.
        colorFilter.add( Color.BLACK, Color.GRAY );

        FlatSVGIcon svgIcon = new FlatSVGIcon( "resources/circle-notch.svg", 0.02734375f );
        svgIcon.setColorFilter( colorFilter );
        setIcon( svgIcon );
    }

    @Override
    public void paintComponent( Graphics g ) {

        int width = getWidth();
        int height = getHeight();

        // rotate around the center of the 16x16 icon
        Graphics2D g2d = ( Graphics2D ) g;

        // The pivot (8, 8) is the center of the 16 by 16 preferred size, so the icon spins in
        // place.
        g2d.rotate( Math.toRadians( _rotationStep ), 8, 8 );
        super.paintComponent( g );
    }

    @Override
    public void actionPerformed( ActionEvent ae ) {
        _rotationStep += 10;
        repaint();
    }
}
