/*
 * Shows each notification reported to this panel in a read-only three-column table, last-added
 * first, with each row tinted by its level. The constructor registers the panel with
 * NotificationCollection, and its notificationAdded and notificationRemoved calls update the
 * _notifications list and redraw the table. The model, LevelRenderer and the double-click handler
 * all map a table row to the list in reverse order, so they must stay in step. Resizing the panel
 * or the table reruns resizeTable, which fits fixed columns to their content and gives what is
 * left to the Description column.
 */
package com.lanlarex.supporter;

import com.lanlarex.supporter.ui.jtable.ColumnInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class NotificationTab extends javax.swing.JPanel implements NotificationListener {
    /**
     * Kept in arrival order; the table shows it reversed, so the last element is row 0.
     */
    private final ArrayList<Notification> _notifications = new ArrayList<>();

    private final AbstractTableModel _tableModel = new AbstractTableModel() {
        private final String[] columnNames = {"Time", "Description", "Level"};

        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }

        @Override
        public int getRowCount() {
            return _notifications.size();
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public Object getValueAt(int row, int col) {
            // Row 0 reads the last element: with three notifications, row 0 maps to index 2 and
            // row 2 to index 0. Column 0 wraps the timestamp in a Date, and an unlisted level
            // shows as an empty string.
            Notification notification = _notifications.get(_notifications.size() - row - 1);
            switch (col) {
                case 0:
                    return new Date(notification.getTimestamp());
                case 1:
                    return notification.getDescription();
                case 2:
                    switch (notification.getLevel()) {
                        case Notification.SUCCESS:
                            return "Success";
                        case Notification.INFO:
                            return "Info";
                        case Notification.WARNING:
                            return "Warning";
                        case Notification.ERROR:
                            return "Error";
                        default:
                            return "";
                    }
            }
            return "";
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            return false;
        }
    };
    /**
     * Entry order matches the model's columns. The widths seed each column's preferred width in
     * the constructor, and a width of -1 marks the column that resizeTable stretches over the
     * leftover space.
     */
    private final ArrayList<ColumnInfo> _columns = new ArrayList<>(Arrays.asList(
            new ColumnInfo("Time", 192),
            new ColumnInfo("Description", -1),
            new ColumnInfo("Level", 128)
    ));


    public NotificationTab() {
        initComponents();
        // Replaces the placeholder model that initComponents installed, so it must follow that
        // call. The Object renderer then covers every column, because AbstractTableModel reports
        // Object as each column's class.
        jTable1.setModel(_tableModel);
        jTable1.setDefaultRenderer(Object.class, new LevelRenderer());

        NotificationCollection.addListener(this);

        TableColumnModel columnModel = jTable1.getColumnModel();
        // _columns is indexed by model column, so the list needs at least as many entries as the
        // model has columns.
        for (int column = 0; column < columnModel.getColumnCount(); column++) {
            int width = _columns.get(column).Width;
            columnModel.getColumn(column).setPreferredWidth(width);
        }

        // With auto-resize off, the table keeps the preferred widths set here and in resizeTable
        // instead of spreading them over the viewport.
        jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }

    @Override
    public void notificationAdded(Notification notification) {
        // Each change fires a full data-changed event, so the table rereads every row and the
        // reversed mapping stays current.
        _notifications.add(notification);
        _tableModel.fireTableDataChanged();
    }

    @Override
    public void notificationRemoved(Notification notification) {
        _notifications.remove(notification);
        _tableModel.fireTableDataChanged();
    }

    public void updateTitle() {
    }

    /**
     * Draws each cell with the default renderer, then sets its background from the level of the
     * row's notification, read with the same reversed index as the model. Error rows whose
     * notification carries a user object are also drawn bold, which marks the rows the
     * double-click handler can open. An unlisted level falls back to the table's selection or
     * normal background.
     */
    public class LevelRenderer implements TableCellRenderer {
        private final Color PALE_GREEN = Color.decode("#c0ffc0");
        private final Color PALE_ORANGE = Color.decode("#ffdfbf");
        private final Color PALE_YELLOW = Color.decode("#ffffe0");
        private final Color PALE_RED = Color.decode("#ffc0c0");
        private final Color PALISH_RED = Color.decode("#ff3030");

        private final DefaultTableCellRenderer DEFAULT_RENDERER = new DefaultTableCellRenderer();

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = DEFAULT_RENDERER.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            Notification notification = _notifications.get(_notifications.size() - row - 1);

            // levels: 1 = success, 2 = info, 3 = warning, 4 = error
            switch (notification.getLevel()) {
                case Notification.SUCCESS:
                    c.setBackground(PALE_GREEN);
                    break;
                case Notification.INFO:
                    c.setBackground(Color.WHITE);
                    break;
                case Notification.WARNING:
                    c.setBackground(PALE_YELLOW);
                    break;
                case Notification.ERROR:
                    c.setBackground(PALE_RED);
                    if (null != notification.getUserObject()) {
                        Font font = c.getFont();
                        c.setFont(new Font(font.getFontName(), Font.BOLD, font.getSize()));
                    }
                    break;
                default:
                    c.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
                    break;
            }
            return c;
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        jScrollPane2 = new javax.swing.JScrollPane();
        jTable1 = new javax.swing.JTable();

        // Resizing the panel and resizing the table both lead to resizeTable.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
        });
        setLayout(new java.awt.BorderLayout());

        jScrollPane2.setPreferredSize(new java.awt.Dimension(100, 300));

        // This placeholder model and its column classes are discarded when the constructor
        // installs _tableModel.
        jTable1.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{
                        {null, null, null},
                        {null, null, null},
                        {null, null, null},
                        {null, null, null}
                },
                new String[]{
                        "Title", "Status", "Percent"
                }
        ) {
            Class[] types = new Class[]{
                    java.lang.String.class, java.lang.String.class, java.lang.Integer.class
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }
        });
        jTable1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTable1MouseClicked(evt);
            }
        });
        jTable1.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                jTable1ComponentResized(evt);
            }
        });
        jScrollPane2.setViewportView(jTable1);

        add(jScrollPane2, java.awt.BorderLayout.CENTER);
    }

    private void jTable1ComponentResized(java.awt.event.ComponentEvent evt) {
        resizeTable();
    }

    /**
     * Each column with a fixed width in _columns gets the width of its widest rendered cell plus
     * 1, then 12 pixels of padding; when there are no rows it gets its header width plus 12.
     * Columns marked -1 share what remains of the parent's width. For a parent 800 wide, with Time
     * at 180 and Level at 60 after padding, the Description column gets 800 - 240 = 560.
     */
    private void resizeTable() {
        TableColumnModel columnModel = jTable1.getColumnModel();
        int[] columnWidths = new int[jTable1.getColumnCount()];
        int totalWidth = 0;
        ArrayList<Integer> stretchColumns = new ArrayList<>();
        for (int column = 0; column < jTable1.getColumnCount(); column++) {
            int width = 0;
            if (-1 != _columns.get(column).Width) {
                if (0 < jTable1.getRowCount()) {
                    // set the column to be big enough for the table cells
                    for (int row = 0; row < jTable1.getRowCount(); row++) {
                        // prepareRenderer runs the column's real renderer with the row's value, so
                        // the measured width includes the level-based font, such as bold on error
                        // rows.
                        TableCellRenderer renderer = jTable1.getCellRenderer(row, column);
                        Component comp = jTable1.prepareRenderer(renderer, row, column);
                        width = Math.max(comp.getPreferredSize().width + 1, width);
                    }
                    width += 12;
                    columnWidths[column] = width;
                    columnModel.getColumn(column).setPreferredWidth(width);
                    totalWidth += width;
                } else {
                    // no rows to measure, base the width on the column's header
                    width = jTable1.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(jTable1, columnModel.getColumn(column).getHeaderValue(), false, false, -1, column).getPreferredSize().width;
                    width += 12;
                    columnWidths[column] = width;
                    columnModel.getColumn(column).setPreferredWidth(width);
                    totalWidth += width;
                }
            } else {
                stretchColumns.add(column);
            }
        }

        // The parent is the scroll pane's viewport, since initComponents sets the table as its
        // view.
        int tableWidth = jTable1.getParent().getWidth();
        int remainingWidth = tableWidth - totalWidth;

        System.out.println("remaining table Width = " + remainingWidth);

        int perStretchColumn = remainingWidth / stretchColumns.size();
        for (int stretchColumn : stretchColumns) {
            columnModel.getColumn(stretchColumn).setPreferredWidth(perStretchColumn);
        }
    }

    private void formComponentResized(java.awt.event.ComponentEvent evt) {
        resizeTable();
    }

    /**
     * Only a double click acts. The row under the pointer is mapped with the same reversed index,
     * and if that notification carries a user object, the object's string form is printed and
     * shown in an error dialog.
     */
    private void jTable1MouseClicked(java.awt.event.MouseEvent evt) {
        if (2 == evt.getClickCount()) {
            int row = jTable1.rowAtPoint(evt.getPoint());
            Notification notification = _notifications.get(_notifications.size() - row - 1);
            if (null != notification.getUserObject()) {
                String stackTrace = String.valueOf(notification.getUserObject());
                System.out.println(stackTrace);
                JOptionPane.showMessageDialog(null,
                        stackTrace,
                        "Stack Track",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }


    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTable jTable1;
}
