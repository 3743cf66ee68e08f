/*
 * Fills a drop-down cell editor with the actions of the device chosen on the row being edited.
 * editingStarted, which this object registers itself to receive, records that row's MacroAction.
 * popupMenuWillBecomeVisible later rebuilds the list from that action's device, so the row must be
 * recorded before the popup opens.
 */
package com.lanlarex.supporter.cinema.editors;

import com.lanlarex.supporter.cinema.devices.CinemaDevice;
import com.lanlarex.supporter.cinema.models.MacroAction;
import com.lanlarex.supporter.cinema.models.MacroActionModel;
import com.lanlarex.supporter.ui.celleditors.DropDownCellEditor;
import com.lanlarex.supporter.ui.celleditors.DropDownCellEditorListener;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.event.ChangeEvent;

public class DeviceActionCellEditor extends DropDownCellEditor implements DropDownCellEditorListener
{
private final MacroActionModel _macroActionTableModel;
private final LinkedHashMap<String, CinemaDevice> _externalDevices;
private MacroAction _macroAction = null;

public DeviceActionCellEditor(final MacroActionModel macroActionTableModel, final LinkedHashMap<String, CinemaDevice> externalDevices)
{
	_macroActionTableModel = macroActionTableModel;
	_externalDevices = externalDevices;
	super.addBeginCellEditorListener(this);
}

@Override
public void editingStarted(ChangeEvent e, int row, int column)
{
	// A row of -1 means no row; ArrayList.get(-1) inside getMacroActionAtRow would throw, so the
	// stored action is cleared instead.
	if (-1 != row)
	{
		_macroAction = _macroActionTableModel.getMacroActionAtRow(row);
	}
	else
	{
		_macroAction = null;
	}
}

@Override
public void popupMenuWillBecomeVisible(ChangeEvent e)
{
	// Clearing first stops entries from piling up each time the popup opens; with no device the
	// list stays empty.
	super.clearPairs();
	System.out.println("macroAction = " + _macroAction);
	CinemaDevice cinemaDevice = (null == _macroAction) ? null : _macroAction.getDevice();
	if (null == cinemaDevice)
	{
		return;
	}
	LinkedHashMap<String, String> actionNameValueMap = cinemaDevice.getActionNameValueMap();
	for (Map.Entry<String, String> entry : actionNameValueMap.entrySet())
	{
		addNameValuePair(entry.getKey(), entry.getValue());
	}
}
}
