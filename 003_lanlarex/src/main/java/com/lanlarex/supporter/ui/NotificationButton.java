/*
 * Tracks whether a notification is shown and, while it is, pushes the notification color into the
 * inherited icon color. Each change then repaints.
 */
package com.lanlarex.supporter.ui;

import java.awt.Color;
import java.awt.Graphics;

public class NotificationButton extends FlatHoverButton {

    private static final Color DEFAULT_NOTIFICATION_COLOR = ColorConstants.NOTIFICATION_COLOR;
    
    private boolean _notificationVisible = false;
    private Color _notificationColor = DEFAULT_NOTIFICATION_COLOR;
    private int _iconSize;

    public NotificationButton(int iconSize) {
        _iconSize = iconSize;
    }

    /**
     * Delegates with a default icon size of 20.
     */
    public NotificationButton(String text){
        this(text, 20);        
    }
    
    public NotificationButton(String text, int iconSize){
        super(text);
        _iconSize = iconSize;
    }
    
    /**
     * Only showing recolors the icon. Hiding records the flag and repaints, leaving the last icon
     * color in place.
     */
    public void setNotificationVisible(boolean visible) {
        _notificationVisible = visible;
        if (visible) {
            super.setIconColor(_notificationColor);
        }
        super.repaint();
    }
    
    public Color getNotifcationColor()
    {
        return(_notificationColor);
    }
    /**
     * The color reaches the icon at once only while visible; otherwise it applies on the next
     * show.
     */
    public void setNotificationColor(Color color) {
        _notificationColor = color;
        if(_notificationVisible)
        {
            super.setIconColor(_notificationColor);
        }
        super.repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
    }

}
