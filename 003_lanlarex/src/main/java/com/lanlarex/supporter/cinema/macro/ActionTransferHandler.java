/*
 * Lets a JTable backed by ActionsTableModel act as a drag or clipboard source. The selected rows
 * are mapped back to their Action objects and wrapped in an ActionTransferable. Only copying out
 * is offered, and this handler takes in no data itself.
 */
package com.lanlarex.supporter.cinema.macro;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

public class ActionTransferHandler extends TransferHandler
{
    
    @Override
    protected Transferable createTransferable(JComponent c)
    {
        JTable table = (JTable)c;
        ActionsTableModel tableModel = (ActionsTableModel) table.getModel();
        ArrayList<Action> actions = tableModel.getMacroActions();
        // Selected row numbers are used directly as indexes into the model's action list, in the
        // order getSelectedRows returns them. An empty selection yields an empty list.
        int rows[] = table.getSelectedRows();
        ArrayList<Action> selectedActions = new ArrayList<Action>();
        for(int i = 0; i < rows.length; i++)
        {
            int selectedRow = rows[i];
            selectedActions.add(actions.get(selectedRow));
        }
        return new ActionTransferable(selectedActions);
    }

    @Override
    public int getSourceActions(JComponent c)
    {
        return TransferHandler.COPY;
    }

    @Override
    public boolean importData(JComponent c, Transferable t)
    {
        return false;
    }

    @Override
    public boolean canImport(JComponent c, DataFlavor[] flavors)
    {
        return true;
    }
}
