/*
 * Holds the rows shown in the JNIOR selection dialog, one SelectedJniorItem per serial number, in
 * the order they were added. Column 0 is an editable Boolean tick tied to the item's Selected
 * field; the other columns are read-only device fields. updateJniorInfo adds a new item or updates
 * the existing one, using _jniorsBySerial to find it, and then fires a whole-table change. The
 * constructor fills the model from JniorCollection.
 */
package com.lanlarex.supporter.beacon.dialogs;

import com.lanlarex.beacon.JniorCollection;
import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.supporter.SelectedJniorItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class JniorSelectionTableModel extends AbstractTableModel {
    /**
     * Column 0, the tick column, has no constant. The code refers to it by the literal 0.
     */
    public static final int SERIAL_INDEX          = 1;
    public static final int MODEL_INDEX           = 2;
    public static final int HOSTNAME_INDEX        = 3;
    public static final int IPADDRESS_INDEX       = 4;
    public static final int OSVERSION_INDEX       = 5;

    /**
     * Header text and preferred pixel width for one column. The dialog reads the width through
     * getColumnWidth.
     */
    class ColumnInfo {
        public String Name;
        public int    Width;

        public ColumnInfo(String name, int width) {
            Name = name;
            Width = width;
        }
    }

    /**
     * The six built-in columns, in the same order as the index constants. Column 0 has an empty
     * header and is 32 pixels wide.
     */
    private final ArrayList<ColumnInfo>    _columns  = new ArrayList<ColumnInfo>(Arrays.asList(new ColumnInfo[] {
                                                                                                     new ColumnInfo("",
                                                                                                                    32),
                                                                                                     new ColumnInfo("Serial Number",
                                                                                                                    96),
                                                                                                     new ColumnInfo("Model",
                                                                                                                    96),
                                                                                                     new ColumnInfo("HostName",
                                                                                                                    256),
                                                                                                     new ColumnInfo("IP Address",
                                                                                                                    128),
                                                                                                     new ColumnInfo("OS Version",
                                                                                                                    128) }));
    /**
     * Row order used by getValueAt and setValueAt. It is kept in step with _jniorsBySerial under
     * that map's lock.
     */
    protected final ArrayList<SelectedJniorItem> _rowData  = new ArrayList<SelectedJniorItem>();
    protected final Hashtable<Integer, SelectedJniorItem> _jniorsBySerial  = new Hashtable<Integer, SelectedJniorItem>();

    /**
     * Skips entries whose serial number is -1 or whose IP address is null, so every row has a
     * serial number to key on and an address to sort by.
     */
    public JniorSelectionTableModel() {
        ArrayList<JniorInfo> jniors = JniorCollection.getJniors();
        for (JniorInfo jniorInfo : jniors) {
            if (-1 != jniorInfo.SerialNumber && null != jniorInfo.IpAddress) {
                updateJniorInfo(jniorInfo);
            }
        }
    }

    /**
     * An added column gets a header and width, but getValueAt returns null for any index past
     * OSVERSION_INDEX.
     */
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
        if (0 == columnIndex) {
            return Boolean.class;
        }
        // The superclass returns Object.class for the other columns, so they use the default
        // renderer that the dialog sets.
        return super.getColumnClass(columnIndex);
    }

    /**
     * A new array of the same item objects. Changing an item's Selected field through it changes
     * the model.
     */
    public SelectedJniorItem[] getJniors() {
        return _rowData.toArray(new SelectedJniorItem[_rowData.size()]);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        SelectedJniorItem selectedJniorItem = _rowData.get(rowIndex);
        switch (columnIndex) {
        case 0: // selected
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
        default:
            break;
        }
        return null;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // Only column 0 is written, matching isCellEditable. The value must be a non-null Boolean,
        // or the cast or unboxing throws.
        SelectedJniorItem selectedJniorItem = _rowData.get(rowIndex);
        if (0 == columnIndex) {
            boolean selected = (Boolean) value;
            // Firing only on a real change is what stops the dialog's cascade from recursing
            // forever.
            if (selectedJniorItem.Selected != selected) {
                selectedJniorItem.Selected = selected;
                fireTableChanged(new TableModelEvent(this, rowIndex, rowIndex, columnIndex));
            }
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (0 == columnIndex) {
            return true;
        }
        return false;
    }

    public void updateJniorInfo(JniorInfo jniorInfo) {
        // Adding or updating, and firing the event, happen under one lock, so the list and the map
        // stay the same size.
        synchronized (_jniorsBySerial) {
            if (!_jniorsBySerial.containsKey(jniorInfo.SerialNumber)) {
                SelectedJniorItem selectedJniorItem = new SelectedJniorItem(jniorInfo);
                _rowData.add(selectedJniorItem);
                _jniorsBySerial.put(jniorInfo.SerialNumber, selectedJniorItem);
            } else {
                SelectedJniorItem selectedJniorItem = _jniorsBySerial.get(jniorInfo.SerialNumber);
                selectedJniorItem.update(jniorInfo);
            }
            // The whole-table event fires on every call, even when an existing item is only
            // updated.
            fireTableChanged(new TableModelEvent(this));
        }
    }

    /**
     * Empties both collections under the same lock used by updateJniorInfo.
     */
    public void clear() {
        synchronized (_jniorsBySerial) {
            _rowData.clear();
            _jniorsBySerial.clear();
            fireTableChanged(new TableModelEvent(this));
        }
    }

    /**
     * Returns null when no item has that serial number.
     */
    public SelectedJniorItem getSelectedJniorItemBySerialNumber(int selectedSerialNumber) {
        return _jniorsBySerial.get(selectedSerialNumber);
    }
}
