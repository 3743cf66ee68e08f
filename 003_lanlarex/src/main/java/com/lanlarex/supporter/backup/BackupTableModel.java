/*
 * Table model for backup status with two columns, last backup time and a status line. Its rows
 * follow the beacon table: the row count comes from the beacon tab's unit list, and each view row
 * is mapped through the beacon table's sorter to a unit, which is then looked up by serial number.
 * setStatusForUnit stores status text per serial number, prefixed with the current date. The last
 * backup time is read from saved states.
 */
package com.lanlarex.supporter.backup;

import com.lanlarex.supporter.JniorItem;
import com.lanlarex.supporter.beacon.BeaconTab;
import com.lanlarex.supporter.beacon.BeaconTableModel;
import com.lanlarex.supporter.config.JniorsSavedStates;

import java.util.Date;
import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class BackupTableModel extends AbstractTableModel  {

    private JniorItem[] _jniors;
    /**
     * Keyed by serial number; a new status for the same unit replaces the old one.
     */
    private final Hashtable<Integer, String> _backupStatusByUnit = new Hashtable<>();
    
    public void setStatusForUnit(int serialNumber, String statusString) {
        _backupStatusByUnit.put(serialNumber, String.format("%s: %s", new Date().toString(), statusString));
    }
    
    @Override
    public int getRowCount() {
        // Refreshes _jniors on every call, so the count follows the beacon tab's current unit
        // list.
        _jniors = BeaconTab.getInstance().getJniors();
        return _jniors.length;
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // rowIndex is a view index of the beacon table, so ...
        JTable table = BeaconTab.getInstance().getTable();
        BeaconTableModel model = (BeaconTableModel) table.getModel();
        // Rows past the beacon model's count return null rather than being passed to the index
        // conversion.
        if (rowIndex >= model.getRowCount()) 
            return null;
        
        int jniorModelRow = table.convertRowIndexToModel(rowIndex);
        JniorItem jniorItem = model.getJniorAt(jniorModelRow);
        
        int serialNumber = jniorItem.getSerialNumber();
        
        switch (columnIndex) {
            case 0:
                // last backup time in milliseconds
                {
                    long lastBackupTime = JniorsSavedStates.getLastBackupTimeForJnior(serialNumber);
                    // A time of zero or less means no backup is recorded, so the cell falls
                    // through to an empty string.
                    if (0 < lastBackupTime) {
                        return new Date(lastBackupTime);
                    }
                    break;
                }
            case 1:
                // Units with no status yet fall through to an empty string.
                if (_backupStatusByUnit.containsKey(serialNumber)) {
                    return _backupStatusByUnit.get(serialNumber);
                }
                break;
        }
        
        return "";
    }
    
    @Override
    public String getColumnName(int index) {
        switch (index) {
            case 0:
                return "Last Backup Time";
            case 1: 
                return "Status";
        }

        // Column indexes other than 0 and 1 get an empty header.
        return "";
    }
}
