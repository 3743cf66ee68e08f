/*
 * Renders cells of the backup table on top of the alternating-row base renderer. An unselected row
 * is painted pale green when it shows the unit that the backup service engine is currently backing
 * up. Rows are matched by mapping the view row through the beacon table's sorter into the beacon
 * model and comparing serial numbers. The backup table's row order must therefore line up with the
 * beacon table's view.
 */
package com.lanlarex.supporter.backup;

import com.lanlarex.supporter.JniorItem;
import com.lanlarex.supporter.NotificationCollection;
import com.lanlarex.supporter.beacon.BeaconTab;
import com.lanlarex.supporter.beacon.BeaconTableModel;
import com.lanlarex.supporter.ui.ColorConstants;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class BackupTableCellRenderer extends AlernatingTableCellRenderer {
    
    private static final DefaultTableCellRenderer DEFAULT_RENDERER = new DefaultTableCellRenderer();
    
    @Override
    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected, boolean hasFocus,
            int rowIndex, int column) {
        
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowIndex, column);
        
        // Selected rows keep the selection colors set by the base renderer.
        if (!isSelected) {
            BackupServiceEngine backupServiceEngine = BackupServiceEngine.getInstance();
            JniorBackup jniorBackup = backupServiceEngine.getCurrentJniorBackup();
            if (null != jniorBackup) {
                int serialNumber = jniorBackup.getSerialNumber();
                
                try {
                    JTable beaconTable = BeaconTab.getInstance().getTable();
                    
                    BeaconTableModel beaconModel = (BeaconTableModel) beaconTable.getModel();
                    // When the row index is beyond the beacon model's row count, the renderer
                    // returns null instead of a component.
                    if (rowIndex < beaconModel.getRowCount()) {
                        // highlight the row of the unit currently being backed up
                        int jniorModelRow = beaconTable.convertRowIndexToModel( rowIndex );
                        JniorItem jniorItem = beaconModel.getJniorAt(jniorModelRow);
                        // Units are matched by serial number; other rows keep the alternating
                        // background from the base renderer.
                        if (serialNumber == jniorItem.getSerialNumber()) {
                            c.setBackground(ColorConstants.PALE_GREEN);
                        }
                    }
                    else
                        c = null;
                } catch (Exception ex) {
                    // On any failure, such as a cast or lookup error, a notification is added and
                    // the component from the base renderer is still returned.
                    NotificationCollection.addError("error in backup table cell renderer", ex);
                }
            }
        }
        
        return c;
    }
    
}
