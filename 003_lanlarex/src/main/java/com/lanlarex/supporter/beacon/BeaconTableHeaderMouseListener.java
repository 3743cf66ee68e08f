package com.lanlarex.supporter.beacon;

import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.beacon.dialogs.SelectBeaconColumnsDialog;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * A right-click opens the column chooser. A release of any other button saves the width of the
 * column under the pointer, which captures the end of a resize drag.
 */
public class BeaconTableHeaderMouseListener extends MouseAdapter {

    private final JTable _jtable;

    public BeaconTableHeaderMouseListener(JTable jtable) {
        _jtable = jtable;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (SwingUtilities.isRightMouseButton(e)) {
            // Create column visibility menu item
            JPopupMenu popupMenu = createHeaderPopupMenu();

            // display the PopupMenu
            popupMenu.show((Component) e.getSource(), e.getX(), e.getY());
        }
        else {
            // Get column model
            BeaconTableColumnModel tableColumnModel = (BeaconTableColumnModel) _jtable.getColumnModel();

            // Get the column position at the mouse location
            int columnIndex = tableColumnModel.getColumnIndexAtX(e.getPoint().x);
            // getColumnIndexAtX returns -1 when the pointer is past the last column.
            if (0 > columnIndex) {
                return;
            }

            // Get the width of the TableColumn and set it in the ColumnModel by model index
            int columnWidth = tableColumnModel.getColumn(columnIndex).getPreferredWidth();
            tableColumnModel.setWidth(tableColumnModel.getColumn(columnIndex).getModelIndex(), columnWidth);
            tableColumnModel.save();
        }
    }

    private JPopupMenu createHeaderPopupMenu() {
        JPopupMenu popupMenu = new JPopupMenu();

        // Create menu item
        JMenuItem menuItem = new JMenuItem("Select Columns");

        // Add action listener
        menuItem.addActionListener(e -> {
            // The table is taken from the BeaconTab singleton, not from _jtable.
            JTable table = BeaconTab.getInstance().getTable();

            // Get column model
            BeaconTableColumnModel beaconTableColumnModel = (BeaconTableColumnModel) table.getColumnModel();

            // Show dialog
            SelectBeaconColumnsDialog showBeaconColumnsDialog = new SelectBeaconColumnsDialog(SupporterMain.getMainFrame(), true);
            // The header is revalidated after setVisible returns, so it picks up visibility
            // changes made in the dialog.
            showBeaconColumnsDialog.setColumnModel(beaconTableColumnModel);
            showBeaconColumnsDialog.setVisible(true);

            // Refresh JTableHeader
            table.getTableHeader().revalidate();
        });

        // Add to popup menu
        popupMenu.add(menuItem);

        return popupMenu;
    }

}
