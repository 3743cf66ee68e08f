package com.lanlarex.supporter.beacon;

import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Differs from TableRowSorter only in that convertRowIndexToModel(...)
 * retries when the lookup throws. It'll try several times to get the actual
 * RowIndex and if it fails it'll throw an exception.
 * Also, has a variable that keeps track of the maximum number of tries so
 * far.
 * This class will be responsible for filtering columns as well as
 * sorting them.
 */
public class CustomTableSorter extends TableRowSorter {
    private int max_iterations;
    
    /** Creates a new instance of CustomTableSorter */
    public CustomTableSorter(TableModel model) {
        super(model);
        max_iterations = 1;
    }
    
    @Override
    public int convertRowIndexToModel(int index) {
        for (int i = 0; i < 10; i++) {
            try {
                if (max_iterations < i)
                    max_iterations = i;
                return super.convertRowIndexToModel(index);
            } catch (Exception ex) {
                Thread.yield();
            }
        }

        BeaconTableModel model = (BeaconTableModel)(super.getModel());
        int model_count = model.getRowCount();
        throw new RuntimeException(String.format("error convertRowIndexToModel(%d) of %d", index, model_count));
    }
}
