/*
 * Fills a drop-down cell editor with every device in the known-devices map, each paired with its
 * map key. The list is rebuilt from the shared map each time the popup opens, so later additions
 * show up.
 */
package com.lanlarex.supporter.cinema.editors;

import com.lanlarex.supporter.cinema.devices.CinemaDevice;
import com.lanlarex.supporter.ui.celleditors.DropDownCellEditor;
import com.lanlarex.supporter.ui.celleditors.DropDownCellEditorListener;

import java.util.LinkedHashMap;

import javax.swing.event.ChangeEvent;

public class DeviceCellEditor extends DropDownCellEditor implements DropDownCellEditorListener
{
private final LinkedHashMap<String, CinemaDevice> _knownDevices;

public DeviceCellEditor(LinkedHashMap<String, CinemaDevice> knownDevices)
{
	_knownDevices = knownDevices;
	super.addBeginCellEditorListener(this);
}

@Override
public void editingStarted(ChangeEvent e, int row, int column)
{}

@Override
public void popupMenuWillBecomeVisible(ChangeEvent e)
{
	// Emptying the list first keeps repeated openings from duplicating entries.
	super.clearPairs();
	for (String key : _knownDevices.keySet())
	{
		CinemaDevice value = _knownDevices.get(key);
		super.addNameValuePair(key, value);
	}
}
}
