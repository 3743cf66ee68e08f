/*
 * Backs a four-column table (Name, Device, Action, Data) with a list of MacroAction objects, one
 * per row. getValueAt and setValueAt route each column to the matching MacroAction getter or
 * setter. Every cell is editable, and each edit fires a cell update.
 */
package com.lanlarex.supporter.cinema.models;

import com.lanlarex.supporter.cinema.devices.CinemaDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import javax.swing.table.AbstractTableModel;

public class MacroActionModel extends AbstractTableModel
{
// table values
protected static String[] ColumnNames = { "Name", "Device", "Action", " Data" };
protected static Class[]	ClassTypes	= { String.class, String.class, String.class, String.class };
private final LinkedHashMap<String, CinemaDevice>	_knownDevices;
private ArrayList<MacroAction>						_macroActions	= new ArrayList<>();

public MacroActionModel(final LinkedHashMap<String, CinemaDevice> knownDevices)
{
	_knownDevices = knownDevices;
}

/**
 * Appends to the current list instead of replacing it, and fires no table event.
 */
public void setMacroActions(MacroAction[] macroActionsArray)
{
	Collections.addAll(_macroActions, macroActionsArray);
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
 * Keeps the caller's list object itself, so later changes through either reference show in the
 * table.
 */
public void setMacroActions(ArrayList<MacroAction> macroActions)
{
	this._macroActions = macroActions;
}

public ArrayList<MacroAction> getMacroActions()
{
	return _macroActions;
}

public MacroAction getMacroActionAtRow(final int row)
{
	// Throws IndexOutOfBoundsException for rows outside 0 to size - 1, including -1.
	return _macroActions.get(row);
}

public int getRowForMacroAction(final MacroAction macroAction)
{
	return _macroActions.indexOf(macroAction);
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
public String getColumnName(final int columnIndex)
{
	return ColumnNames[columnIndex];
}

@Override
public Object getValueAt(final int rowIndex, final int columnIndex)
{
	MacroAction macroAction = _macroActions.get(rowIndex);
	switch (columnIndex)
	{
		case 0:
			return macroAction.getName();
		case 1:
			// Shows the device object when set, otherwise the stored device name string.
			CinemaDevice cinemaDevice = macroAction.getDevice();
			if (null != cinemaDevice)
			{
				return cinemaDevice;
			}
			return macroAction.getDeviceName();
		case 2:
			return macroAction.getAction();
		case 3:
			return macroAction.getData();
	}
	return null;
}

@Override
public boolean isCellEditable(final int rowIndex, final int columnIndex)
{
	return true;
}

@Override
public void setValueAt(final Object value, final int rowIndex, final int columnIndex)
{
	MacroAction macroAction = _macroActions.get(rowIndex);
	switch (columnIndex)
	{
		case 0:
			macroAction.setName((String)value);
			this.fireTableCellUpdated(rowIndex, columnIndex);
			break;
		case 1:
			CinemaDevice oldDevice = macroAction.getDevice();
			System.out.println("old value = " + oldDevice);
			System.out.println("new value = " + value);
			// Accepts a CinemaDevice, which sets both the object and its name, or a String, which
			// changes only the name and keeps any device object.
			if (value instanceof CinemaDevice)
			{
				CinemaDevice cinemaDevice = (CinemaDevice) value;
				macroAction.setDevice(cinemaDevice);
				macroAction.setDeviceName(cinemaDevice.getName());
				// a different device type invalidates the chosen action and data
				if (null != oldDevice && null != cinemaDevice)
				{
					// Classes are compared, so a DolbyCP650Device replaced by a DolbyCP750Device
					// clears action and data, while two DolbyCP750Device objects keep them.
					if (!oldDevice.getClass().equals(cinemaDevice.getClass()))
					{
						macroAction.setAction("");
						macroAction.setData("");
					}
				}
			}
			else if (value instanceof String)
			{
				macroAction.setDeviceName((String)value);
			}
			this.fireTableCellUpdated(rowIndex, columnIndex);
			break;
		case 2:
			macroAction.setAction((String)value);
			this.fireTableCellUpdated(rowIndex, columnIndex);
			break;
		case 3:
			macroAction.setData((String)value);
			this.fireTableCellUpdated(rowIndex, columnIndex);
			break;
	}
}

public void moveMacroActionNode(MacroAction macroAction, int direction)
{
	// The action must be in the list, and its index plus direction must stay within 0 to size - 1,
	// or add throws; e.g. index 3 with direction -1 is reinserted at 2, and rows 2 to 3 are
	// reported.
	int macroActionIndex = _macroActions.indexOf(macroAction);
	_macroActions.remove(macroAction);
	_macroActions.add(macroActionIndex + direction, macroAction);
	if (direction < 0)
	{
		fireTableRowsUpdated(macroActionIndex - 1, macroActionIndex);
	}
	else
	{
		fireTableRowsUpdated(macroActionIndex, macroActionIndex + 1);
	}
}

public int getSize()
{
	return _macroActions.size();
}
}
