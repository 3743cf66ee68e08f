package com.lanlarex.supporter.beacon;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableColumnModelEvent;

/**
 * Saves the column layout whenever columns move, and keeps the tab's minimum size in step with
 * column widths.
 */
public class BeaconTableColumnModelListener extends TableColumnModelAdapter {

    private final JTable _jtable;

    public BeaconTableColumnModelListener(JTable jtable) {
        _jtable = jtable;
    }

    /**
     * Swing fires this for every step of a drag, so the layout is saved repeatedly while dragging.
     */
    @Override
    public void columnMoved(TableColumnModelEvent e) {
        // Here we save the column indexes and widths
        // We GET the widths from the JTable in the BeaconTableHeaderMouseListener
        ((BeaconTableColumnModel) _jtable.getColumnModel()).save();
    }

    /**
     * The minimum width follows the first four columns, and the height is fixed at 600.
     */
    @Override
    public void columnMarginChanged(ChangeEvent e) {
        // Get minimum width
        int minimumWidth = BeaconTab.getInstance().getMinimumWidth();

        // Apply as the tab's minimum size
        BeaconTab.getInstance().setMinimumSize(new Dimension(minimumWidth, 600));
    }

}
