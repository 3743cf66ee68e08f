/*
 * Swing table model that lists macro actions as rows with Name, Device, Action and Data columns,
 * and lets every cell be edited. Edits go straight into the MacroAction objects held in the list.
 * Each cell edit fires a cell-update event, and add and remove fire a full data change. Row
 * lookups use MacroAction.equals, which compares per-instance identities, so a row is found by
 * object rather than by content.
 */
package com.lanlarex.supporter.cinema;

import com.lanlarex.supporter.cinema.devices.CinemaDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import javax.swing.table.AbstractTableModel;

public class MacroActionModel extends AbstractTableModel {
    protected static String[] ColumnNames = {"Name","Device","Action"," Data"};
    protected static Class[] ClassTypes = {
        String.class, String.class, String.class, String.class
    };
    /**
     * Kept from construction but not read by any method here.
     */
    private final LinkedHashMap<String, CinemaDevice> _knownDevices;
    private ArrayList<MacroAction> _macroActions = new ArrayList<>();

    public MacroActionModel(LinkedHashMap<String, CinemaDevice> knownDevices)
    {
        _knownDevices = knownDevices;
    }

    /**
     * Appends to the current list rather than replacing it, and fires no table event.
     */
    public void setMacroActions(MacroAction[] macroActionsArray)
    {
        Collections.addAll(this._macroActions, macroActionsArray);
    }

    public void addMacroAction(MacroAction macroAction)
    {
        _macroActions.add(macroAction);
        super.fireTableDataChanged();
    }

    public void removeMacroAction(MacroAction macroAction)
    {
        _macroActions.remove(macroAction);
        super.fireTableDataChanged();
    }
    /**
     * Adopts the caller's list itself, so later changes through either reference are shared. No
     * event is fired, so a view refreshes only on a later change event.
     */
    public void setMacroActions(ArrayList<MacroAction> macroActions)
    {
        _macroActions = macroActions;
    }

    public ArrayList<MacroAction> getMacroActions()
    {
        return _macroActions;
    }

    public MacroAction getMacroActionAtRow(int row)
    {
        return this._macroActions.get(row);
    }

    public int getRowForMacroAction(MacroAction macroAction)
    {
        return this._macroActions.indexOf(macroAction);
    }

    @Override
    public int getRowCount()
    {
        return _macroActions.size();
    }

    @Override
    public int getColumnCount()
    {
        return ColumnNames.length;
    }

    @Override
    public String getColumnName(int columnIndex)
    {
        return ColumnNames[columnIndex];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        MacroAction macroAction = _macroActions.get(rowIndex);

        switch (columnIndex)
        {
            case 0: return macroAction.getName();
            // Shows the device object when one is set, and otherwise the plain device name, so the
            // column can hold either type.
            case 1:
            {
                CinemaDevice cinemaDevice = macroAction.getDevice();
                if (null != cinemaDevice)
                {
                    return cinemaDevice;
                }

                return macroAction.getDeviceName();
            }
            case 2: return macroAction.getAction();
            case 3: return macroAction.getData();
        }

        return null;
    }

    /**
     * Values are cast to String for name, action and data. The device column accepts either a
     * CinemaDevice or a String.
     */
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        MacroAction macroAction = _macroActions.get(rowIndex);
        switch (columnIndex)
        {
            case 0:
            {
                macroAction.setName((String)value);
                fireTableCellUpdated(rowIndex, columnIndex);
                break;
            }
            case 1:
            {
                CinemaDevice oldDevice = macroAction.getDevice();
                System.out.println("old value = " + oldDevice);
                System.out.println("new value = " + value);
                // Choosing a device object also copies its name, keeping name and object in step.
                if (value instanceof CinemaDevice)
                {
                    CinemaDevice cinemaDevice = (CinemaDevice)value;
                    macroAction.setDevice(cinemaDevice);
                    macroAction.setDeviceName(cinemaDevice.getName());

                    // Changing to a device of a different class clears action and data, while a
                    // device of the same class keeps them. There is nothing to compare the first
                    // time a device is set.
                    if (null != oldDevice)
                    {
                        if (null != cinemaDevice)
                        {
                            if (!oldDevice.getClass().equals(cinemaDevice.getClass()))
                            {
                                macroAction.setAction("");
                                macroAction.setData("");
                            }
                        }
                    }
                }
                else if (value instanceof String)
                {
                    // A typed name changes only the name; any device object already set stays in
                    // place.
                    macroAction.setDeviceName((String)value);
                }
                fireTableCellUpdated(rowIndex, columnIndex);
                break;
            }
            case 2:
            {
                macroAction.setAction((String)value);
                fireTableCellUpdated(rowIndex, columnIndex);
                break;
            }
            case 3:
            {
                macroAction.setData((String)value);
                fireTableCellUpdated(rowIndex, columnIndex);
                break;
            }
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return true;
    }

    /**
     * Moves the action by direction places. The index plus direction must lie within the list
     * after removal, or add throws. For index 3 and direction -1, the action lands at index 2 and
     * rows 2 to 3 are repainted, which covers both swapped rows when the step is one.
     */
    void moveMacroActionNode(MacroAction macroAction, int direction) {
        int macroActionIndex = _macroActions.indexOf(macroAction);
        _macroActions.remove(macroAction);
        _macroActions.add(macroActionIndex + direction, macroAction);

        if (direction < 0)
        {
            this.fireTableRowsUpdated(macroActionIndex-1, macroActionIndex);
        }
        else
        {
            this.fireTableRowsUpdated(macroActionIndex, macroActionIndex+1);
        }
    }
}
