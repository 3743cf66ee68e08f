/*
 * Shows background actions in a read-only JTable, one row per action in the order added, with
 * start time, title and current description. add() registers a listener on each action that
 * repaints its row on the Swing event thread whenever the action reports progress or changes
 * status.
 */
package com.lanlarex.supporter;

import java.util.ArrayList;
import java.util.Date;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;

public class BackgroundActionTableModel extends AbstractTableModel
{

    private final String[] columnNames = new String[] {
        "Time", "Title", "Status"
    };

    @Override
    public String getColumnName(int col)
    {
        return columnNames[col];
    }

    private final ArrayList<BackgroundAction> _inProgressActions;

    public BackgroundActionTableModel()
    {
        super();
        _inProgressActions = new ArrayList<BackgroundAction>();
    }

    @Override
    public int getRowCount()
    {
        return _inProgressActions.size();
    }

    @Override
    public int getColumnCount()
    {
        return columnNames.length;
    }

    /**
     * get the row number for the background action
     *
     * @param backgroundAction
     * @return
     */
    public int getRowForBackgroundAction(BackgroundAction backgroundAction) {
        // Returns -1 when the action is not listed; matching uses equals.
        return _inProgressActions.indexOf(backgroundAction);
    }

    /**
     * get the background action at the given row
     *
     * @param row
     * @return
     */
    public BackgroundAction getBackgroundActionAt(int row)
    {
        return _inProgressActions.get(row);
    }

    /**
     * get the value at the given location
     */
    @Override
    public Object getValueAt(int row, int col)
    {
        // A row outside 0 to size-1 throws IndexOutOfBoundsException.
        BackgroundAction backgroundAction = _inProgressActions.get(row);
        
        switch (col)
        {
            case 0:
                // Shows the epoch for an action whose start() has not run yet.
                return new Date(backgroundAction.getStartedTime());
            case 1:
                return backgroundAction.getTitle();
            case 2:
                return backgroundAction.getDescription();
            case 3:
                return backgroundAction.getPercentage();
            default:
                return "";
        }

    }
    
    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }
    
    public boolean add(BackgroundAction backgroundAction)
        {
            // A duplicate returns false without a second listener being attached.
            if ( !_inProgressActions.contains(backgroundAction))
            {
                backgroundAction.addProgressUpdateListener((ChangeEvent e)->{
                    BackgroundAction ba = (BackgroundAction)e.getSource();
                    // Events arrive on the action's thread, so the table update is posted to the
                    // event dispatch thread. The row is looked up when that runs, so it follows
                    // the action's position at that moment.
                    SwingUtilities.invokeLater(() -> {
                        int row =  getRowForBackgroundAction(backgroundAction);
                        
                        fireTableRowsUpdated(row, row);
                    });
                    
                });
                
                boolean added = _inProgressActions.add(backgroundAction);
                // The new action is last, so the third action added is inserted at row 2. This
                // event fires on the caller's thread.
                int row =  getRowForBackgroundAction(backgroundAction);
                fireTableRowsInserted(row, row);
                
                return added;
            }
            else
            {
                return false;
            }
        }
    
}
