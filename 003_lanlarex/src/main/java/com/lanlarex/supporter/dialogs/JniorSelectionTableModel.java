/*
 * Swing table model that lists the units known to JniorCollection, one row per serial number, with
 * a checkbox column so the user can pick units. The constructor registers as a collection listener
 * and seeds rows from the existing entries. Later jniorAdded calls go through updateJniorInfo,
 * which either appends a row or refreshes the existing one in place. _rowData fixes the row order
 * and _jniorsBySerial gives lookup by serial; both point at the same SelectedJniorItem objects and
 * change together under a lock on _jniorsBySerial. Subclasses can append columns with addColumn.
 */
package com.lanlarex.supporter.dialogs;

import com.lanlarex.beacon.JniorCollection;
import com.lanlarex.beacon.JniorCollectionListener;
import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.supporter.SelectedJniorItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class JniorSelectionTableModel extends AbstractTableModel implements JniorCollectionListener {
    /**
     * These indices are positions in _columns; index 0 is the checkbox column and has no constant.
     */
    public static final int SERIAL_INDEX = 1;
    public static final int MODEL_INDEX = 2;
    public static final int HOSTNAME_INDEX = 3;
    public static final int IPADDRESS_INDEX = 4;
    public static final int OSVERSION_INDEX = 5;

    private boolean _hideSeries3 = false;

    /**
     * Holds one column's header text and the width returned by getColumnWidth.
     */
    class ColumnInfo {
        public String Name;
        public int Width;

        public ColumnInfo(String name, int width) {
            Name = name;

            Width = width;
        }
    }

    /**
     * The entry order defines the column indices, so it must stay aligned with the *_INDEX
     * constants and the switch in getValueAt.
     */
    private final ArrayList<ColumnInfo> _columns = new ArrayList<ColumnInfo>(Arrays.asList(new ColumnInfo[] {
        new ColumnInfo("", 32),
        new ColumnInfo("Serial Number", 96),
        new ColumnInfo("Model", 96),
        new ColumnInfo("HostName", 256),
        new ColumnInfo("IP Address", 128),
        new ColumnInfo("OS Version", 128)
    }));

    /**
     * Row order is insertion order. The map holds the same item objects, so an update made through
     * the map shows up in the matching row.
     */
    protected final ArrayList<SelectedJniorItem> _rowData = new ArrayList<SelectedJniorItem>();
    protected final Hashtable<Integer, SelectedJniorItem> _jniorsBySerial = new Hashtable<Integer, SelectedJniorItem>();

    @Override
    public void jniorAdded(JniorInfo jniorInfo) {
        this.updateJniorInfo(jniorInfo);
    }

    @Override
    public void jniorRemoved(JniorInfo jniorInfo) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void jniorUpdated(JniorInfo jniorInfo) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public JniorSelectionTableModel() {
        JniorCollection.addListener(this);

        // Add existing jniors
        ArrayList<JniorInfo> jniors = JniorCollection.getJniors();
        for (JniorInfo jniorInfo : jniors) {
            // Seeding skips entries whose serial is -1 or whose IP address is null; jniorAdded
            // applies no such filter.
            if (-1 != jniorInfo.getSerialNumber() && null != jniorInfo.IpAddress)
                this.updateJniorInfo(jniorInfo);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        JniorCollection.removeListener(this);
    }

    public void hideSeries3() {
        _hideSeries3 = true;
    }

    protected void addColumn(String name, int width) {
        _columns.add(new ColumnInfo(name, width));
    }

    @Override
    public String getColumnName(int column) {
        return _columns.get(column).Name;
    }

    public int getColumnWidth(int column) {
        return _columns.get(column).Width;
    }

    @Override
    public int getColumnCount() {
        return _columns.size();
    }

    @Override
    public int getRowCount() {
        return _rowData.size();
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        // Reporting Boolean for column 0 makes JTable render and edit that column as a checkbox;
        // the other columns fall back to the superclass class.
        if (0 == columnIndex) return Boolean.class;
        return super.getColumnClass(columnIndex);
    }

    public SelectedJniorItem[] getJniors() {
        // Returns a snapshot array: rows added later are not in it, but the items themselves are
        // shared with the table.
        return _rowData.toArray(new SelectedJniorItem[_rowData.size()]);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        SelectedJniorItem selectedJniorItem = _rowData.get(rowIndex);
        // A row whose serial is below 600000000 reports null in every column, including the
        // checkbox.
        if (600000000 > selectedJniorItem.getSerialNumber()) return null;

        switch(columnIndex) {
            case 0:
                return selectedJniorItem.Selected;
            case SERIAL_INDEX:
                return selectedJniorItem.getSerialNumber();
            case MODEL_INDEX:
                return selectedJniorItem.getModel();
            case HOSTNAME_INDEX:
                return selectedJniorItem.getHostname();
            case IPADDRESS_INDEX:
                return selectedJniorItem.getIpAddress();
            case OSVERSION_INDEX:
                return selectedJniorItem.getOsVersion();
        }
        // Any index past OSVERSION_INDEX, such as a column added with addColumn, yields null here.
        return null;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        SelectedJniorItem selectedJniorItem = _rowData.get(rowIndex);
        if (0 == columnIndex) {
            // Unboxing a null value would throw NullPointerException. The event is fired only when
            // the flag actually changes, and it covers just this one cell.
            boolean selected = (boolean)value;
            if (selectedJniorItem.Selected != selected) {
                selectedJniorItem.Selected = selected;
                this.fireTableChanged(new TableModelEvent(this, rowIndex, rowIndex, columnIndex));
            }
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the checkbox column accepts edits.
        if(0 == columnIndex) return true;
        return false;
    }

    public void updateJniorInfo(JniorInfo jniorInfo) {
        // Passing the same serial twice first appends a row and then updates that item in place,
        // so the row count stays the same.
        synchronized (_jniorsBySerial) {
            if (!_jniorsBySerial.containsKey(jniorInfo.getSerialNumber())) {
                SelectedJniorItem selectedJniorItem = new SelectedJniorItem(jniorInfo);
                _rowData.add(selectedJniorItem);
                _jniorsBySerial.put(jniorInfo.getSerialNumber(), selectedJniorItem);
            }
            else {
                SelectedJniorItem selectedJniorItem = _jniorsBySerial.get(jniorInfo.getSerialNumber());
                selectedJniorItem.update(jniorInfo);
            }
            // A whole-table change event is sent in both branches, because a new row may have been
            // appended.
            fireTableChanged(new TableModelEvent(this));
        }
    }

    public void clear() {
        synchronized (_jniorsBySerial) {
            _rowData.clear();
            _jniorsBySerial.clear();
            fireTableChanged(new TableModelEvent(this));
        }
    }

    public SelectedJniorItem getSelectedJniorItemBySerialNumber(int selectedSerialNumber) {
        // Returns null when no row has this serial.
        return _jniorsBySerial.get(selectedSerialNumber);
    }
}
