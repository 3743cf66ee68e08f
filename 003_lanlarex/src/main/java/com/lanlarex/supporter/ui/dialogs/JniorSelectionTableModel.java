/*
 * Holds one row per JNIOR serial number for the selection dialog, with a Boolean checkbox column
 * first and fixed description columns after it. Rows come from JniorCollection at construction,
 * skipping entries with serial -1 or no IP address, and from later add notifications; a serial
 * seen again updates its existing row in place. The row list and serial map change together under
 * a lock on the map, and each change fires a whole-table event. Only the checkbox column is
 * editable, and it fires an event only when its value actually changes.
 */
package com.lanlarex.supporter.ui.dialogs;

import com.lanlarex.janoslib.net.beacon.JniorCollection;
import com.lanlarex.janoslib.net.beacon.JniorCollectionListener;
import com.lanlarex.janoslib.net.beacon.JniorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class JniorSelectionTableModel extends AbstractTableModel implements JniorCollectionListener
{
    /**
     * Model column indices used by getValueAt; column 0 is the checkbox and has no constant.
     */
    public static final int SERIAL_INDEX = 1;
    public static final int MODEL_INDEX = 2;
    public static final int HOSTNAME_INDEX = 3;
    public static final int IPADDRESS_INDEX = 4;
    public static final int OSVERSION_INDEX = 5;

    private boolean _hideSeries3;

    class ColumnInfo
    {
        public String Name;
        public int Width;
        
        public ColumnInfo( String name, int width)
        {
            Name = name;
            Width = width;
        }
    }
    
    /**
     * Order must match the index constants, since getValueAt picks fields by index while names and
     * widths come from this list.
     */
    private final ArrayList<ColumnInfo> _columns = new ArrayList<>( Arrays.asList(
        new ColumnInfo( "", 32),
        new ColumnInfo( "Serial Number", 96),
        new ColumnInfo( "Model", 96),
        new ColumnInfo( "HostName", 256),
            new ColumnInfo( "IP Address", 128),
        new ColumnInfo( "OS Version", 128)));
   
    /**
     * Row order is the order serial numbers were first seen; table sorting does not reorder it.
     */
    protected final ArrayList<SelectedJniorItem> _rowData = new ArrayList<>();
    /**
     * Maps serial number to the same item objects held in _rowData, used to detect repeats.
     */
    protected final Hashtable<Integer, SelectedJniorItem> _jniorsBySerial = new Hashtable<>();

    @Override
    public void jniorAdded(JniorInfo jniorInfo)
    {
        // Unlike the constructor, this path does not skip serial -1 or a missing IP address.
        updateJniorInfo(jniorInfo);
    }

    @Override
    public void jniorRemoved(JniorInfo jniorInfo)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void jniorUpdated(JniorInfo jniorInfo)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public JniorSelectionTableModel()
    {
        // Registers before reading the current list, so JNIORs announced during the load also go
        // through updateJniorInfo, which merges repeats by serial.
        JniorCollection.addListener(this);
        ArrayList<JniorInfo> jniors = JniorCollection.getJniors();
        for(JniorInfo jniorInfo : jniors)
        {
            if (-1 != jniorInfo.getSerialNumber() && null != jniorInfo.IpAddress)
                updateJniorInfo(jniorInfo);
        }
    }
    
    @Override
    protected void finalize() throws Throwable
    {
        // Unregisters from JniorCollection if this model is ever finalized.
        JniorCollection.removeListener(this);
    }

    public void hideSeries3()
    {
        this._hideSeries3 = true;
    }
    
    protected void addColumn( String name, int width)
    {
        // Appended columns take indices from 6 upward, after the index constants.
        _columns.add( new ColumnInfo( name, width));
    }
    
    @Override
    public String getColumnName( int column)
    {
        return _columns.get(column).Name;
    }
    
    public int getColumnWidth( int column)
    {
        return _columns.get(column).Width;
    }
    
    @Override
    public int getColumnCount()
    {
        return _columns.size();
    }
    
    @Override
    public int getRowCount()
    {
        return _rowData.size();
    }

    @Override
    public Class getColumnClass(int columnIndex)
    {
        if (0 == columnIndex)
            return Boolean.class;
        return super.getColumnClass(columnIndex);
    }

    public SelectedJniorItem [] getJniors()
    {
        return _rowData.toArray( new SelectedJniorItem[ _rowData.size()]);
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        SelectedJniorItem selectedJniorItem = _rowData.get(rowIndex);
        switch( columnIndex)
        {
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
        // Columns without a case, such as ones added through addColumn, have no value.
        return null;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        SelectedJniorItem selectedJniorItem = _rowData.get(rowIndex);
        // Only the checkbox column is stored; values for other columns are ignored.
        if (0 == columnIndex)
        {
            boolean selected = (boolean) value;
            // Firing only on a real change keeps repeated writes from the dialog's mouse listener
            // from causing extra table events and OK rechecks.
            if ( selectedJniorItem.Selected != selected)
            {
                selectedJniorItem.Selected = selected;
                fireTableChanged(new TableModelEvent( this, rowIndex, rowIndex, columnIndex));
            }
        }
    }
    
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        if (0 == columnIndex)
            return true;
        
        return false;
    }

    public void updateJniorInfo(JniorInfo jniorInfo)
    {
        // The lock keeps _rowData and _jniorsBySerial changing together; table listeners also run
        // while it is held.
        synchronized( _jniorsBySerial)
        {
            if (false == this._jniorsBySerial.containsKey(jniorInfo.getSerialNumber()))
            {
                SelectedJniorItem selectedJniorItem = new SelectedJniorItem( jniorInfo);
                _rowData.add( selectedJniorItem);
                _jniorsBySerial.put( jniorInfo.getSerialNumber(), selectedJniorItem);
            }
            else
            {
                SelectedJniorItem selectedJniorItem = this._jniorsBySerial.get(jniorInfo.getSerialNumber());
                selectedJniorItem.update(jniorInfo);
            }
            fireTableChanged( new TableModelEvent(this));
        }
    }

    public void clear()
    {
        synchronized ( _jniorsBySerial)
        {
            _rowData.clear();
            _jniorsBySerial.clear();
            fireTableChanged( new TableModelEvent(this));
        }
    }

    public SelectedJniorItem getSelectedJniorItemBySerialNumber(int selectedSerialNumber)
    {
        // Returns null when no row has that serial.
        return _jniorsBySerial.get(selectedSerialNumber);
    }
}
