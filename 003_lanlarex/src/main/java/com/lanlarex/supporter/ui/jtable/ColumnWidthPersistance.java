package com.lanlarex.supporter.ui.jtable;

import com.lanlarex.supporter.ApplicationConfig;

import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class ColumnWidthPersistance implements TableColumnsListener {

    private final JTable _table;
    private final TableColumnModel _columnModel;

    /**
     * Constructor which pulls stored widths from the application config and sets up
     * a listener for changes that continues to update the stored values.
     * @param name  Name of the table.
     * @param table Instance of the table itself.
     */
    public ColumnWidthPersistance(final String name, final JTable table) {
        _table = table;
        _columnModel = table.getColumnModel();

        loadSavedWidths();
        setColumnResizeListener();
    }

    /**
     * Widths come from the beacon column setting and are applied by column index, one per saved
     * entry; the name argument plays no part.
     */
    private void loadSavedWidths() {

        // Load the saved widths
        int[] savedWidths = ApplicationConfig.getBeaconColumnWidths();
        for (int i=0; i<savedWidths.length; i++) {
            _columnModel.getColumn(i).setPreferredWidth(savedWidths[i]);
        }
    }

    private void setColumnResizeListener() {
        ResizeColumnListener resizeColumnListener = new ResizeColumnListener(_table);
        resizeColumnListener.addColumnResizeListener(this);
    }

    /**
     * Saves the listener's whole width array, not only the column that changed.
     */
    @Override
    public void columnWidthChanged(EventObject e) {

        ResizeColumnListener resizeColumnListener = (ResizeColumnListener) e.getSource();

        int[] columnWidths = resizeColumnListener.getWidths();
        ApplicationConfig.setBeaconColumnWidths(columnWidths);

    }
}
