/*
 * A Swing panel the user widens or narrows by dragging inside the 10-pixel strip along its left
 * edge. The constructor adds mouse listeners that switch the cursor over that strip and record the
 * pointer and width on a press. On each drag they set a new preferred size and revalidate, so the
 * parent layout applies it. The drag fields are shared state between the press, drag and release
 * handlers. When the border is an EmptyBorder, its left inset is painted as a dotted grip using
 * the look and feel's split pane divider settings.
 */
package com.lanlarex.supporter.ui;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class ResizablePanel extends JPanel {

    public ResizablePanel() {
        super();
        addMouseHandlers();
    }

    /**
     * True only between a press inside the left edge strip and the next release, so drags that
     * start elsewhere change nothing.
     */
    private boolean _dragging = false;
    private int _dragStartWidth;
    /**
     * Pointer position in screen coordinates at the start of the drag, so the reference point
     * stays fixed while the panel's own bounds move during the resize.
     */
    private Point _dragStartLocation = new Point();

    public final void addMouseHandlers() {

        // Starting size before any drag; each drag replaces it.
        setPreferredSize( new Dimension( 500, 500 ) );

        addMouseListener( new MouseAdapter() {

            @Override
            public void mouseEntered( MouseEvent e ) {
                // only the left edge acts as the resize handle
                if ( 10.0 > e.getPoint().getX() ) {
                    setCursor( Cursor.getPredefinedCursor( Cursor.W_RESIZE_CURSOR ) );
                }
            }

            @Override
            public void mouseExited( MouseEvent e ) {
                setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
            }

            @Override
            public void mousePressed( MouseEvent e ) {
                if ( 10.0 > e.getPoint().getX() ) {
                    _dragging = true;
                    // Uses screen coordinates from MouseInfo rather than the event point, which is
                    // relative to the panel and would shift as its left edge moves.
                    _dragStartLocation = MouseInfo.getPointerInfo().getLocation();
                    _dragStartWidth = getWidth();
                }
            }

            @Override
            public void mouseReleased( MouseEvent e ) {
                _dragging = false;
            }
        } );

        addMouseMotionListener( new MouseMotionAdapter() {
            @Override
            public void mouseMoved( MouseEvent e ) {
                // only the left edge acts as the resize handle
                if ( 10.0 > e.getPoint().getX() ) {
                    setCursor( Cursor.getPredefinedCursor( Cursor.W_RESIZE_CURSOR ) );
                } else {
                    setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
                }
            }

            @Override
            public void mouseDragged( MouseEvent e ) {
                if ( _dragging ) {
                    Point current = MouseInfo.getPointerInfo().getLocation();
                    // Moving the pointer left gives a positive offset and widens the panel. For
                    // example, a start x of 800 and a current x of 750 give an offset of 50, so a
                    // start width of 300 becomes 350.
                    double offset = _dragStartLocation.getX() - current.getX();
                    int width = ( int ) ( _dragStartWidth + offset );
                    Dimension d = new Dimension( width, getHeight() );
                    // Clamping applies only to a minimum or maximum size set explicitly on the
                    // panel; when it applies, that whole Dimension becomes the preferred size.
                    if ( isMinimumSizeSet() && d.getWidth() < ( getMinimumSize().getWidth() ) ) {
                        d = getMinimumSize();
                    } else if ( isMaximumSizeSet() && d.getWidth() > ( getMaximumSize().getWidth() ) ) {
                        d = getMaximumSize();
                    }
                    setPreferredSize( d );
                    // Revalidating makes the parent layout read the new preferred size; the height
                    // is taken from the current height.
                    revalidate();
                }
            }
        } );
    }

    @Override
    protected void paintBorder( Graphics g ) {

        Border border = getBorder();
        // The grip is drawn only for an EmptyBorder, whose left inset gives the width of the grip
        // strip, so a zero left inset leaves it no room.
        if ( ( null != border ) && ( border instanceof EmptyBorder ) ) {
            // Render the resize grip in the left border area using the split pane divider settings
            Color gripColor = UIManager.getColor( "SplitPaneDivider.gripColor" );
            // The values 3, 3 and 2 are used when the look and feel defines no such key.
            int gripDotCount = FlatUIUtils.getUIInt( "SplitPaneDivider.gripDotCount", 3 );
            int gripDotSize = FlatUIUtils.getUIInt( "SplitPaneDivider.gripDotSize", 3 );
            int gripGap = FlatUIUtils.getUIInt( "SplitPaneDivider.gripGap", 2 );
            g.setColor( gripColor );
            FlatUIUtils.paintGrip( g, 0, 0, ( ( EmptyBorder ) border ).getBorderInsets().left, getHeight(), false, gripDotCount, gripDotSize, gripGap, true );

        }
    }


}
