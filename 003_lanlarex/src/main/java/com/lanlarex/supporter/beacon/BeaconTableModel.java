/*
 * Table model that keeps one row per JNIOR serial number; updateJniorInfo fills it and clear
 * empties it. Rows sit in an ArrayList in arrival order, while a Hashtable maps each serial to the
 * same JniorItem, so lookups by serial and by row index return one shared object. getValueAt maps
 * each column constant to a JniorItem getter. Column names and default widths come from a
 * ColumnInfo list, and saved widths in ApplicationConfig can replace the defaults.
 */
package com.lanlarex.supporter.beacon;

import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.supporter.ApplicationConfig;
import com.lanlarex.supporter.JniorItem;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class BeaconTableModel extends AbstractTableModel {

    /**
     * One column's header label and pixel width. Width is mutable so that saved widths can replace
     * the defaults.
     */
    class ColumnInfo {
        public String Name;
        public int Width;

        public ColumnInfo(String name, int width) {
            Name = name;
            Width = width;
        }
    }

    // Column index constants
    public static final int SERIAL_INDEX = 0;
    /**
     * These indexes must match the order of entries in _columns and the cases in getValueAt.
     */
    public static final int MODEL_INDEX = 1;
    public static final int HOSTNAME_INDEX = 2;
    public static final int IPADDRESS_INDEX = 3;
    public static final int SUBNET_INDEX = 4;
    public static final int MACADDRESS_INDEX = 5;
    public static final int OSVERSION_INDEX = 6;
    public static final int BOOTTIME_INDEX = 7;
    public static final int LAST_ANNOUNCED_INDEX = 8;
    public static final int MESSAGE_INDEX = 9;

    // the column headings
    private final ArrayList<ColumnInfo> _columns;

	// the current rows
    private final ArrayList<JniorItem> _rowData;

    // the current rows by serial number
    private final Hashtable<Integer,JniorItem> _jniorsBySerial;
	
    public BeaconTableModel() {
    	_columns = new ArrayList<>(Arrays.asList(
                new ColumnInfo("Serial Number", 96),
                new ColumnInfo("Model", 96),
                new ColumnInfo("HostName", 256),
                new ColumnInfo("IP Address", 128),
                new ColumnInfo("Subnet Mask", 128),
                new ColumnInfo("MAC Address", 160),
                new ColumnInfo("OS Version", 128),
                new ColumnInfo("Boot Time", 224),
                new ColumnInfo("Last Announced", 224),
                new ColumnInfo("Message", 512)));

        _rowData = new ArrayList<JniorItem>();
        _jniorsBySerial = new Hashtable<Integer,JniorItem>();

        int[] columnWidths = ApplicationConfig.getBeaconColumnWidths();

        // Saved widths are applied by position, up to the shorter of the two lists. Four saved
        // widths replace the first four defaults and leave the other six as they are.
        for (int i = 0; i < _columns.size() && i < columnWidths.length; i++) {
            ColumnInfo columnInfo = _columns.get(i);
            columnInfo.Width = columnWidths[i];
        }
    }

    public String getColumnName(int column) {
        return _columns.get(column).Name;
    }

    public int getColumnWidth(int column) {
        return _columns.get(column).Width;
    }

    public int getColumnCount() {
        return _columns.size();
    }

    public int getRowCount() {
        return _rowData.size();
    }

    public JniorItem[] getJniors() {
        return _rowData.toArray(new JniorItem[_rowData.size()]);
    }

	public JniorItem getJniorAt(int row) {
		return _rowData.get(row);
	}

    /**
     * Row and column are model indices. An unknown column gives "", and any exception from a
     * getter is logged and also gives "", so the renderer always receives a value.
     */
    public Object getValueAt(int row, int col) {
        JniorItem jniorItem = _rowData.get(row);

        try {
            switch (col) {
                case SERIAL_INDEX:
                    return jniorItem.getSerialNumber();
                case MODEL_INDEX:
                    return jniorItem.getModel();
                case HOSTNAME_INDEX:
                    return jniorItem.getHostname();
                case IPADDRESS_INDEX:
                    return jniorItem.getIpAddress();
                case SUBNET_INDEX:
                    return jniorItem.getSubnetMask();
                case MACADDRESS_INDEX:
                    return jniorItem.getPhysicalAddress();
                case OSVERSION_INDEX:
                    return jniorItem.getOsVersion();
                case BOOTTIME_INDEX:
                    return jniorItem.getBootTime();
                case LAST_ANNOUNCED_INDEX:
                    return jniorItem.getLastAnnounced();
                case MESSAGE_INDEX:
                    String message = jniorItem.getMessages();

                    // if non-local subnet, then mark as not accessible from this machine
                    if (!jniorItem.getJniorInfo().AccessibleFromLocalMachine) {
                        // Adds a comma separator only when a message already exists: "" becomes
                        // "Not Reachable", and "X" becomes "X, Not Reachable".
                        if (!"".equals(message)) {
                            message += ", ";
                        }
                        message += "Not Reachable";
                    }

                    return message;
                default:
                    return "";
            }
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(this.getClass().getName()).severe(ExceptionUtils.getStackTrace(ex));

            return "";
        }
    }

    public static boolean sameNetwork(String ip1, String ip2, String mask) throws Exception {
        byte[] a1 = InetAddress.getByName(ip1).getAddress();
        byte[] a2 = InetAddress.getByName(ip2).getAddress();
        byte[] m = InetAddress.getByName(mask).getAddress();

        for (int i = 0; i < a1.length; i++) {
            if ((a1[i] & m[i]) != (a2[i] & m[i])) {
                return false;
            }
        }

        return true;
    }


    /**
     * Every cell is read-only.
     */
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    /**
     * A new serial appends a row and a map entry. A known serial updates its existing JniorItem in
     * place, so its row index stays the same.
     */
    public void updateJniorInfo(JniorInfo jniorInfo) {
    	synchronized(_jniorsBySerial) {
	        if (!_jniorsBySerial.containsKey(jniorInfo.SerialNumber)) {
	            JniorItem jniorItem = new JniorItem(jniorInfo);
	            _rowData.add(jniorItem);
	            _jniorsBySerial.put(jniorInfo.SerialNumber, jniorItem);
	        }
	        else {
	            JniorItem jniorItem = _jniorsBySerial.get(jniorInfo.SerialNumber);
	            jniorItem.update(jniorInfo);
	        }
	
	        // This event covers all rows, so listeners such as the row sorter treat every row as
	        // changed.
	        fireTableChanged(new TableModelEvent(this));
    	}
    }

    /**
     * Clears both collections under the same lock, so the list and the map stay consistent.
     */
    public void clear() {
    	synchronized(_jniorsBySerial) {
	        _rowData.clear();
	        _jniorsBySerial.clear();
	        fireTableDataChanged();
    	}
    }

	public JniorItem getJniorItemBySerialNumber(int selectedSerialNumber) {
		return _jniorsBySerial.get(selectedSerialNumber);
	}

	/**
	 * Returns -1 when the item is no longer in the model, for example after clear.
	 */
	int getRowForJniorItem(JniorItem selectedJniorItem) {
		return _rowData.indexOf(selectedJniorItem);
	}
}
