/*
 * Sits in front of a table header's UI mouse listener to catch column resizes while passing other
 * events through. It keeps each column's last known preferred width, checks it after a
 * resize-cursor release or double-click, and notifies registered TableColumnsListeners only when a
 * width changed; double-clicks on a border also auto-fit the column through TableColumnAdjuster.
 */
package com.lanlarex.supporter.ui.jtable;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class monitors the table to check on if a column resize happened
 */
public class ResizeColumnListener implements MouseListener {

    /**
     * Compared by identity below; getPredefinedCursor hands back one shared instance per cursor
     * type.
     */
    private static final Cursor RESIZE_CURSOR = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
    /**
     * Stays null unless a BasicTableHeaderUI listener is found on the header.
     */
    private MouseListener _uiListener;
    private final JTableHeader _header;
    private final TableColumnModel _tableColumnModel;
    private final TableColumnAdjuster _tableColumnAdjuster;
    /**
     * Last reported preferred width per column index, sized once at construction; getWidths
     * returns this array itself, not a copy.
     */
    private final int[] _columnWidths;
    private final ArrayList<TableColumnsListener> _tableColumnsListeners = new ArrayList<>();

    /**
     * Constructor.
     * @param table The table whose header is monitored
     */
    public ResizeColumnListener(final JTable table) {
        _header = table.getTableHeader();
        _tableColumnAdjuster = new TableColumnAdjuster(table);

        // Puts this listener in the UI listener's place so header clicks reach it first; motion
        // listeners stay in place.
        MouseListener[] listeners = _header.getMouseListeners();
        for (MouseListener ml : listeners) {

            // Search for the basic table header UI
            String className = ml.getClass().toString();
            if (className.contains("BasicTableHeaderUI")) {
                _uiListener = ml;

                // Remove then replace the old listener
                _header.removeMouseListener(ml);
                _header.addMouseListener(this);
            }

        }

        // Track the column model and widths
        _tableColumnModel = table.getColumnModel();
        _columnWidths = new int[_tableColumnModel.getColumnCount()];

        // First load up all the original values
        for (int i=0; i<_tableColumnModel.getColumnCount(); i++) {
            TableColumn tableColumn = _tableColumnModel.getColumn(i);
            _columnWidths[i] = tableColumn.getPreferredWidth();
        }
    }

    /**
     * Add a column resize listener
     * @param tableColumnsListener The table column listener to be added to the list.
     */
    public void addColumnResizeListener(final TableColumnsListener tableColumnsListener) {
        _tableColumnsListeners.add(tableColumnsListener);
    }

    public int[] getWidths() {
        return _columnWidths;
    }

    @Override
    public void mouseClicked(MouseEvent e) {

        // Without the resize cursor the click is an ordinary header click and goes to the UI
        // unchanged.
        if (_header.getCursor() != RESIZE_CURSOR) {
            _uiListener.mouseClicked(e);
            return;
        }

        if (e.getClickCount() ==2) {
            Point p = e.getPoint();
            // Moves the point 3 pixels left so a click on a border resolves to the column being
            // resized: with a border at x=100, a click at x=101 becomes 98, in the left column.
            p.x = p.x - 3;
            int column = _header.columnAtPoint(p);
            _tableColumnAdjuster.adjustColumn(column);

            TableColumn tableColumn = _tableColumnModel.getColumn(column);

            if (_columnWidths[column] != tableColumn.getPreferredWidth()) {
                _columnWidths[column] = tableColumn.getPreferredWidth();

                fireTableColumnWidthChanged();
            }

            // A synthetic move event lets the header's untouched motion listeners recompute the
            // cursor for the new column edges.
            _header.dispatchEvent(new MouseEvent(_header, MouseEvent.MOUSE_MOVED,
                    e.getWhen(), e.getModifiers(), e.getX(), e.getY(), 0, false));
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {

        _uiListener.mouseEntered(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {

        _uiListener.mouseExited(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {

        _uiListener.mousePressed(e);
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        if (_header.getCursor() != RESIZE_CURSOR) {
            _uiListener.mouseReleased(e);
            return;
        }

        Point p = e.getPoint();
        p.x = p.x - 3;

        int column = _header.columnAtPoint(p);
        // -1 means the point lies outside every column, so there is nothing to compare.
        if (column == -1) {
            return;
        }

        TableColumn tableColumn = _tableColumnModel.getColumn(column);

        if (_columnWidths[column] != tableColumn.getPreferredWidth()) {
            _columnWidths[column] = tableColumn.getPreferredWidth();
           fireTableColumnWidthChanged();
        }
    }

    private void fireTableColumnWidthChanged() {

        // Loop over listeners and fire the column width changed status
        for (TableColumnsListener tableColumnsListener : _tableColumnsListeners) {
            // Each listener gets a new event whose source is this object; ColumnWidthPersistance
            // casts it back to call getWidths.
            tableColumnsListener.columnWidthChanged(new EventObject(this));
        }
    }
}
