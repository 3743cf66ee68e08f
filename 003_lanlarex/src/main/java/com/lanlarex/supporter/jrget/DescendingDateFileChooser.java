package com.lanlarex.supporter.jrget;

import com.lanlarex.supporter.DetailsFileChooser;

import java.awt.Component;
import java.awt.Container;
import java.util.Collections;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

/**
 * A details-view file chooser whose list is sorted by the modified date, newest first.
 */
public class DescendingDateFileChooser extends DetailsFileChooser {

    public DescendingDateFileChooser() {
        super();
        JTable table = findTable(this);
        if (null != table && null != table.getRowSorter()) {
            for (int column = 0; column < table.getModel().getColumnCount(); column++) {
                // the details view's modified column is the one holding dates
                if (Date.class == table.getModel().getColumnClass(column)) {
                    table.getRowSorter().setSortKeys(Collections.singletonList(new RowSorter.SortKey(column, SortOrder.DESCENDING)));
                    break;
                }
            }
        }
    }

    private static JTable findTable(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof JTable) {
                return (JTable) component;
            }
            if (component instanceof Container) {
                JTable table = findTable((Container) component);
                if (null != table) {
                    return table;
                }
            }
        }
        return null;
    }
}
