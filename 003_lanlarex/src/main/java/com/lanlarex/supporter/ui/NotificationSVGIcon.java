/*
 * Paints an SVG icon and, when flagged, overlays a filled 10-pixel circle in the notification
 * color at its bottom-right corner. The setters only change state and do not repaint.
 */
package com.lanlarex.supporter.ui;

import com.formdev.flatlaf.extras.FlatSVGIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

public class NotificationSVGIcon extends FlatSVGIcon {

    private boolean _notificationVisible = false;
    private Color _notificationColor = ColorConstants.NOTIFICATION_COLOR;

    public NotificationSVGIcon(String name, float scale) {
        super(name, scale);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        super.paintIcon(c, g, x, y);
        if (_notificationVisible) {
            g.setColor(_notificationColor);

            // Subtracting 10 puts the circle flush with the bottom-right corner; a 24x24 icon at
            // (x,y) gets it at (x+14, y+14).
            int circleCneterX = super.getWidth() - 10;
            int circleCneterY = super.getHeight() - 10;
            
            // draw circle
            g.fillOval(circleCneterX + x, circleCneterY + y, 10, 10);
        }
    }

    public void setNotificationVisible(boolean visible) {
        _notificationVisible = visible;
    }
    public void setNotificationColor(Color color) {
        _notificationColor = color;
    }
}
