/*
 * Table cell renderer that colors each row by the level of its Notification. The default renderer
 * first supplies the text, font and selection state. Rows run newest first, since the row index
 * counts back from the end of the notifications list the caller passes in.
 */
package com.lanlarex.supporter.ui;

import com.lanlarex.supporter.Notification;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class LevelRenderer implements TableCellRenderer {
    /**
     * One renderer instance, and so one component, is reused for every cell, which is why every
     * level sets its own background.
     */
    private final DefaultTableCellRenderer DEFAULT_RENDERER = new DefaultTableCellRenderer();
    private final ArrayList<Notification> _notifications;

    public LevelRenderer(ArrayList<Notification> notifications) {
        _notifications = notifications;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component c = DEFAULT_RENDERER.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // With 5 notifications, row 0 maps to index 4, the last one added, and row 4 maps to index
        // 0; the list must hold more than row entries.
        Notification notification = _notifications.get(_notifications.size() - row - 1);

        // The level color replaces the selection highlight. Other levels get the table's own
        // background, not the colour the renderer kept from an earlier row.
        switch (notification.getLevel()) {
            case Notification.SUCCESS:
                c.setBackground(ColorConstants.PALE_GREEN);
                break;

            case Notification.INFO:
                // Info rows are painted white even when the table's background is another color.
                c.setBackground(Color.WHITE);
                break;

            case Notification.WARNING:
                c.setBackground(ColorConstants.PALE_YELLOW);
                break;

            case Notification.ERROR:
                c.setBackground(ColorConstants.PALE_RED);

                // An error that carries a user object is also drawn bold, keeping the current
                // font's name and size.
                if (null != notification.getUserObject()) {
                    Font font = c.getFont();
                    c.setFont(new Font(font.getFontName(), Font.BOLD, font.getSize()));
                }

                break;

            default:
                c.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
                break;
        }

        return c;
    }
}
