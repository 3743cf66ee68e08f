/*
 * Presents the caller's list of Action objects as a four-column table, one row per action, with
 * column names and widths kept in a fixed list. The list is held by reference, so changes made to
 * it elsewhere are read on the next query. getMacroActions hands that same list to
 * ActionTransferHandler for row lookups.
 */
package com.lanlarex.supporter.cinema.macro;

import com.lanlarex.janoslib.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

public class ActionsTableModel extends AbstractTableModel
{


    /**
     * These constants must match the order of entries in _columns, because getColumnName and
     * getValueAt receive the same column index.
     */
    public static final int NAME_INDEX = 0;
    public static final int DEVICE_INDEX = 1;
    public static final int ACTION_INDEX = 2;
    public static final int DATA_INDEX = 3;

    class ColumnInfo
    {

        public String Name;
        public int Width;

        public ColumnInfo(String name, int width)
        {
            Name = name;
            Width = width;
        }
    }
    /**
     * Width is only stored here and read back through getColumnWidth. Nothing in this model
     * applies it to a table.
     */
    private final ArrayList<ColumnInfo> _columns = new ArrayList<ColumnInfo>(
        Arrays.asList(
            new ColumnInfo("Name", 256),
            new ColumnInfo("Device", 160),
            new ColumnInfo("Action", 160),
            new ColumnInfo("Data", 512)));

    private final ArrayList<Action> _macroActions;

    public ActionsTableModel(ArrayList<Action> macroActions)
    {
        _macroActions = macroActions;
    }

    public ArrayList<Action> getMacroActions()
    {
        return _macroActions;
    }

    @Override
    public String getColumnName(int column)
    {
        return _columns.get(column).Name;
    }

    public int getColumnWidth(int column)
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
        return _macroActions.size();
    }

    @Override
    public Object getValueAt(int row, int col)
    {
        // The row lookup sits outside the try, so a row past the end throws to the caller. A
        // column outside 0 to 3 falls through the switch and yields an empty string.
        final Action macroAction = _macroActions.get(row);
        try
        {
            switch(col)
            {
                case NAME_INDEX:
                    return macroAction.getName();
                case DEVICE_INDEX:
                    return macroAction.getDevice();
                case ACTION_INDEX:
                    return macroAction.getAction();
                case DATA_INDEX:
                    return macroAction.getData();
            }
        }
        catch(Exception ex)
        {
            Logger.getLogger(getClass().getName()).severe(ExceptionUtils.getStackTrace(ex));
        }
        return "";
    }

    @Override
    public boolean isCellEditable(int row, int col)
    {
        return true;
    }

}
