/*
 * Supplies a text-field cell editor for a table backed by MacroActionModel, reusing one text field
 * for every row and filling it with the cell's current value. When the row's device reports that
 * its chosen action requires no data, no editor component is returned at all. The edited text is
 * read back through getCellEditorValue.
 */
package com.lanlarex.supporter.cinema.editors;

import com.lanlarex.supporter.cinema.devices.CinemaDevice;
import com.lanlarex.supporter.cinema.models.MacroAction;
import com.lanlarex.supporter.cinema.models.MacroActionModel;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public class DataCellEditor extends AbstractCellEditor implements TableCellEditor
{
private final JTextField _jTextField = new JTextField();

@Override
public Object getCellEditorValue()
{
	return _jTextField.getText();
}

@Override
public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
{
	if (null == value)
	{
		value = "";
	}
	_jTextField.setText(String.valueOf(value));
	// The table's model must be a MacroActionModel, otherwise this cast throws ClassCastException.
	MacroActionModel macroActionModel = (MacroActionModel)table.getModel();
	MacroAction macroAction = macroActionModel.getMacroActionAtRow(row);
	// Rows without an action or a device skip the check and always get the text field.
	if (null != macroAction)
	{
		System.out.println("macroAction = " + macroAction);
		CinemaDevice cinemaDevice = macroAction.getDevice();
		if (null != cinemaDevice)
		{
			String action = macroAction.getAction();
			System.out.println("action = " + action);
			boolean requiresData = cinemaDevice.requiresData(action);
			System.out.println("requiresData = " + requiresData);
			// no editor for actions that take no data
			if (!requiresData)
			{
				return null;
			}
		}
	}
	return _jTextField;
}
}
