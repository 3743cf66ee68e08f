/*
 * Lists background actions in a four-column table, last-added first, and keeps its own tab title
 * in MainTabPane showing how many are still running. Change events whose source is a
 * BackgroundAction arrive in stateChanged, which moves the work onto the Swing event thread. There
 * it adds an action the first time it is seen, subscribes to its progress updates and redraws the
 * table. CompletionRenderer tints rows by level, ProgressCellRender draws the percentage as a bar,
 * and a popup menu removes finished actions.
 */
package com.lanlarex.supporter;

import com.lanlarex.supporter.ui.jtable.ColumnInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class ProgressTab extends JPanel implements ChangeListener {
    @Override
    public void stateChanged(ChangeEvent e) {
        // An event from any other source makes this cast throw ClassCastException. The list and
        // the table are touched only inside invokeLater, on the event thread.
        final BackgroundAction backgroundAction = (BackgroundAction) e.getSource();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Because of the contains check, an action is listed and subscribed only on its
                // first event. Later events for it only redraw the table and, once it is complete,
                // recount the title.
                if (!_inProgressActions.contains(backgroundAction)) {
                    _inProgressActions.add(backgroundAction);
                    backgroundAction.addProgressUpdateListener(ProgressTab.this);
                    updateTitle();
                }
                _tableModel.fireTableDataChanged();

                if (backgroundAction.isComplete()) {
                    updateTitle();
                }
            }
        });
    }


    /**
     * One progress bar instance renders every cell of the Percentage column. A Float is read as a
     * fraction and scaled, so 0.456 becomes 46; an Integer is used as is; any other value shows 0.
     */
    public class ProgressCellRender extends JProgressBar implements TableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            int progress = 0;
            if (value instanceof Float) {
                progress = Math.round(((Float) value) * 100f);
            } else if (value instanceof Integer) {
                progress = (int) value;
            }
            setValue(progress);
            return this;
        }
    }

    private final String _titlePrefix;
    private final JMenuItem _removeAllCompletedMenuItem = new JMenuItem("Remove All Completed Tabs");
    /**
     * Kept in arrival order and shown reversed, so the last-added action is row 0. Entries leave
     * the list only through the popup menu's removal.
     */
    private final ArrayList<BackgroundAction> _inProgressActions = new ArrayList<>();

    private final AbstractTableModel _tableModel = new AbstractTableModel() {
        private final String[] columnNames =
                {"Time", "Title", "Status", "Percentage"};

        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }

        @Override
        public int getRowCount() {
            return _inProgressActions.size();
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        public BackgroundAction getBackgroundActionAt(int row) {
            return _inProgressActions.get(_inProgressActions.size() - row - 1);
        }

        @Override
        public Object getValueAt(int row, int col) {
            // Uses the same reversed mapping as CompletionRenderer: with four actions, row 0 is
            // index 3. Column 3 passes the percentage through for ProgressCellRender to draw.
            BackgroundAction backgroundAction = _inProgressActions.get(_inProgressActions.size() - row - 1);
            switch (col) {
                case 0:
                    return backgroundAction.getStartTime();
                case 1:
                    return backgroundAction.getTitle();
                case 2:
                    return backgroundAction.getDescription();
                case 3:
                    return backgroundAction.getPercentage();
            }
            return "";
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            return false;
        }
    };

    /**
     * Colors each cell outside the Percentage column by the level of its row's action. Rendering
     * also changes state: an action that is complete and still at INFO is set to SUCCESS before
     * the switch, so its row shows the success color in this same pass and keeps that level from
     * then on. An action with an unlisted level gets no background set here.
     */
    public class CompletionRenderer implements TableCellRenderer {
        private final Color PALE_GREEN = Color.decode("#c0ffc0");
        private final Color PALE_ORANGE = Color.decode("#ffdfbf");
        private final Color PALE_YELLOW = Color.decode("#ffffe0");
        private final Color PALE_RED = Color.decode("#ffc0c0");

        private final DefaultTableCellRenderer DEFAULT_RENDERER = new DefaultTableCellRenderer();

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = DEFAULT_RENDERER.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            BackgroundAction backgroundAction = _inProgressActions.get(_inProgressActions.size() - row - 1);

            // levels: 1 = success, 2 = info, 3 = warning, 4 = error
            if (backgroundAction.isComplete() &&
                    backgroundAction.getLevel() == Notification.INFO) {
                backgroundAction.setLevel(Notification.SUCCESS);
            }

            switch (backgroundAction.getLevel()) {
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
                    break;
            }
            return c;
        }
    }


    /**
     * Entry order matches the model's four columns. The widths seed preferred widths in the
     * constructor, and -1 marks Status as the column stretched on resize.
     */
    private final ArrayList<ColumnInfo> _columns = new ArrayList<>(Arrays.asList(
            new ColumnInfo("Time", 192),
            new ColumnInfo("Title", 192),
            new ColumnInfo("Status", -1),
            new ColumnInfo("Percentage", 128)
    ));

    public ProgressTab(String titlePrefix) {
        initComponents();
        _titlePrefix = titlePrefix;

        // The menu is attached to the table, so a popup click on the rows opens it.
        JPopupMenu popupMenu = createTabbedPanePopupMenu();
        jTable1.setComponentPopupMenu(popupMenu);

        jTable1.setModel(_tableModel);
        // setModel must follow initComponents to replace its placeholder model. The Object
        // renderer covers every column because the model reports Object for each; the Percentage
        // column, found by its header name, then gets the progress bar renderer instead.
        jTable1.setDefaultRenderer(Object.class, new CompletionRenderer());
        jTable1.getColumn( "Percentage" ).setCellRenderer( new ProgressCellRender() );

        TableColumnModel columnModel = jTable1.getColumnModel();
        for (int column = 0; column < columnModel.getColumnCount(); column++) {
            int width = _columns.get(column).Width;
            columnModel.getColumn(column).setPreferredWidth(width);
        }

        // Auto-resize is off, so the preferred widths set here and on resize are kept.
        jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }

    /**
     * Counts actions not yet complete and shows the count after the prefix only when it is above
     * zero. Prefix Jobs with two running gives "Jobs (2)", and with none gives just "Jobs", since
     * format ignores the extra argument. The title changes only if this panel is a tab of
     * MainTabPane; any exception is printed and otherwise ignored.
     */
    public void updateTitle() {
        try {
            int inProgressCount = 0;
            for (BackgroundAction backgroundAction : _inProgressActions) {
                if (!backgroundAction.isComplete()) {
                    inProgressCount++;
                }
            }
            String title = String.format(inProgressCount > 0 ? "%s (%d)" : "%s", _titlePrefix, inProgressCount);
            MainTabPane.getInstance().setTabTitle(this, title);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private JPopupMenu createTabbedPanePopupMenu() {
        JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.setMinimumSize(new Dimension(200, 1));

        _removeAllCompletedMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // After a removal, i is stepped back so the element that shifted into slot i is
                // checked too. With A and B complete and C running, A is removed at 0, then B is
                // found at 0 again and removed, leaving C.
                for (int i = 0; i < _inProgressActions.size(); i++) {
                    BackgroundAction backgroundAction = _inProgressActions.get(i);
                    if (backgroundAction.isComplete()) {
                        _inProgressActions.remove(i);
                        i--;
                        // A data-changed event follows each removal, keeping the row count the
                        // table reads in step with the list.
                        _tableModel.fireTableDataChanged();
                    }
                }
            }
        });

        popupMenu.add(_removeAllCompletedMenuItem);
        return popupMenu;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        jScrollPane2 = new javax.swing.JScrollPane();
        jTable1 = new javax.swing.JTable();

        setLayout(new java.awt.BorderLayout());

        jScrollPane2.setPreferredSize(new java.awt.Dimension(100, 300));

        // This placeholder model is replaced by _tableModel in the constructor.
        jTable1.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {
                        {null, null, null},
                        {null, null, null},
                        {null, null, null},
                        {null, null, null}
                },
                new String [] {
                        "Title", "Status", "Percent"
                }
        ) {
            Class[] types = new Class [] {
                    java.lang.String.class, java.lang.String.class, java.lang.Integer.class
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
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

    /**
     * Sizes columns the same way as NotificationTab.resizeTable. Fixed columns get their widest
     * rendered cell plus 1 and 12 pixels of padding, or their header width plus 12 when there are
     * no rows, and Status takes the viewport width left over. A viewport 900 wide with Time, Title
     * and Percentage at 200, 250 and 150 leaves 300 for Status. Only resizing the table triggers
     * this here, not resizing the panel.
     */
    private void jTable1ComponentResized(java.awt.event.ComponentEvent evt) {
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
                        // prepareRenderer applies the column's real renderer, so the Percentage
                        // column is measured at the progress bar's preferred width.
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

        // The parent is the scroll pane's viewport, where initComponents placed the table.
        int tableWidth = jTable1.getParent().getWidth();
        int remainingWidth = tableWidth - totalWidth;

        System.out.println("remaining table Width = " + remainingWidth);

        int perStretchColumn = remainingWidth / stretchColumns.size();
        for (int stretchColumn : stretchColumns) {
            columnModel.getColumn(stretchColumn).setPreferredWidth(perStretchColumn);
        }
    }


    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTable jTable1;
}
