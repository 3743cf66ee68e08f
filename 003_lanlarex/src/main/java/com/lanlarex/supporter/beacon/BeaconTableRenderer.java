package com.lanlarex.supporter.beacon;

import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.supporter.JniorItem;
import com.lanlarex.supporter.ui.ColorConstants;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Colors beacon rows by unit state. The first match wins: announced within the last second
 * (green), rebooting (red), reboot requested (purple), attention flags set (yellow for an errors
 * file or an application that could not start, orange for the others), then alternating stripes.
 * A selected row is drawn in the selection colors. The tab repaints every 50 ms, so the green tint
 * clears about a second after the announcement.
 */
public class BeaconTableRenderer extends DefaultTableCellRenderer {

    private static final int WARNING_FLAGS = JniorItem.BEACON_ERRORS | JniorItem.BEACON_APPERR;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        if (0 == column) {
            setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        }

        if (isSelected) {
            c.setBackground(ColorConstants.SELECTED_BLUE);
            c.setForeground(Color.WHITE);
            return c;
        }

        c.setForeground(Color.BLACK);
        c.setBackground((0 == (row % 2)) ? Color.WHITE : ColorConstants.LIGHT_GRAY);

        BeaconTableModel model = (BeaconTableModel) table.getModel();
        // row is a view index; the model lookup needs the model index once the rows are sorted.
        int modelRow = table.convertRowIndexToModel(row);
        if (modelRow >= model.getRowCount()) {
            return c;
        }

        JniorInfo jniorInfo = model.getJniorAt(modelRow).getJniorInfo();
        if (null != jniorInfo.LastAnnounced && System.currentTimeMillis() < (jniorInfo.LastAnnounced.getTime() + 1000)) {
            c.setBackground(ColorConstants.PALE_GREEN);
        } else if (JniorInfo.REBOOTING == jniorInfo.Status) {
            c.setBackground(ColorConstants.PALE_RED);
        } else if (JniorInfo.REBOOT_REQUESTED == jniorInfo.Status) {
            c.setBackground(ColorConstants.PALE_PURPLE);
        } else if (0 != jniorInfo.AttentionInfo) {
            if (0 != (jniorInfo.AttentionInfo & ~WARNING_FLAGS)) {
                c.setBackground(ColorConstants.PALE_ORANGE);
            } else {
                c.setBackground(ColorConstants.PALE_YELLOW);
            }
        }

        return c;
    }
}
