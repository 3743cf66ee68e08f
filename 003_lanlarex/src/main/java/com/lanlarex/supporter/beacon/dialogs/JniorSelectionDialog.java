/*
 * Shows a modal dialog that lets the user tick one or more JNIORs in a sortable table and then
 * read back the ticked entries. The table is backed by a JniorSelectionTableModel whose column 0
 * holds each row's tick. A selection listener keeps a snapshot of which view rows are highlighted
 * in _selectedRows. A model listener reads that snapshot whenever a tick changes: in multiple
 * selection it copies the new tick to every other highlighted row, and in single selection it
 * unticks the rows that are not highlighted. After the dialog is hidden, getSelectedJniors returns
 * the ticked items; Cancel unticks everything first, so the result is then empty.
 */
package com.lanlarex.supporter.beacon.dialogs;

import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.supporter.RollingLog;
import com.lanlarex.supporter.SelectedJniorItem;
import com.lanlarex.supporter.beacon.ColumnTableSorter;
import com.lanlarex.supporter.beacon.IpAddressComparator;
import com.lanlarex.supporter.ui.TableHeaderRenderer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

public class JniorSelectionDialog extends javax.swing.JDialog {
    private static final Logger          LOGGER         = RollingLog.getLogger("JniorSelectionDialog");

    /**
     * Row sorter over the model. IP addresses are compared with IpAddressComparator, and extra
     * comparators can be added through addRowSorter.
     */
    private final ColumnTableSorter     _sorter;
    private final JniorSelectionTableModel _tableModel;
    /**
     * Row indexes passed to this table are view indexes. JTable.getValueAt and setValueAt convert
     * them to model rows through the sorter.
     */
    private JTable                         _table;
    /**
     * Maps a view row index to its selection state. Every view row is stored, and the map is
     * rebuilt on every completed selection event.
     */
    private final Hashtable<Integer, Boolean> _selectedRows  = new Hashtable<Integer, Boolean>();

    /**
     * Builds a new model, so the rows come from JniorCollection at this moment.
     */
    public JniorSelectionDialog(java.awt.Frame parent) {
        this(parent, new JniorSelectionTableModel());
    }

    /**
     * Creates new form SelectionDialog. The dialog is always modal.
     * 
     * @param parent
     * @param modal
     */
    public JniorSelectionDialog(java.awt.Frame parent, boolean modal) {
        this(parent, new JniorSelectionTableModel());
    }

    /**
     * initComponents must run first because it creates jScrollPane1, which receives the table near
     * the end of this constructor. The model must be assigned before the table is built and before
     * listeners are attached to it.
     */
    public JniorSelectionDialog(java.awt.Frame parent, JniorSelectionTableModel tableModel) {
        super(parent, true);
        initComponents();
        setTitle("Select JNIORs");
        _tableModel = tableModel;
        _table = new JTable(_tableModel);
        // Multiple intervals are what let one tick spread across several highlighted rows.
        // setSelectionType can later switch to single selection, which changes the model
        // listener's branch.
        _table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        _table.setPreferredScrollableViewportSize(new java.awt.Dimension(500, 70));
        _table.setFillsViewportHeight(true);
        JTableHeader header = _table.getTableHeader();
        header.setDefaultRenderer(new TableHeaderRenderer(_table));
        // Registered for Object.class, so it covers every column except column 0. That column
        // reports Boolean.class, so JTable's default Boolean renderer draws it as a checkbox.
        _table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer());
        _table.setRowHeight(24);

        _table.setShowVerticalLines(false);
        _table.setShowHorizontalLines(false);

        javax.swing.table.TableColumnModel columnModel = _table.getColumnModel();
        // Takes widths from the model by index, which relies on view column i matching model
        // column i while the columns are still in their initial order.
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            int width = tableModel.getColumnWidth(i);
            columnModel.getColumn(i).setPreferredWidth(width);
        }
        // With auto-resize off, the preferred widths stay as set and the scroll pane scrolls
        // horizontally when the table is wider than the viewport.
        _table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        _sorter = new ColumnTableSorter(_table.getModel());
        _sorter.addTableColumnComparator(JniorSelectionTableModel.IPADDRESS_INDEX,
                                         new IpAddressComparator());
        _table.setRowSorter(_sorter);
        ArrayList<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
        sortKeys.add(new RowSorter.SortKey(JniorSelectionTableModel.IPADDRESS_INDEX,
                                           SortOrder.ASCENDING));
        // Starts sorted by IP address ascending, so view rows and model rows differ as soon as
        // there is more than one row.
        _sorter.setSortKeys(sortKeys);

        // Rebuilds _selectedRows from the selection model once a change has settled. The model
        // listener depends on this map when a tick changes.
        _table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                LOGGER.info(e.toString());
                // Intermediate events sent while the user drags across rows are skipped, so only
                // the final range is recorded.
                if (!e.getValueIsAdjusting()) {
                    // Every view row is stored as true or false, so rows selected by earlier
                    // events are kept as well.
                    _selectedRows.clear();
                    for (int i = 0; i < _table.getRowCount(); ++i) {
                        boolean isSelected = _table.getSelectionModel().isSelectedIndex(i);
                        _selectedRows.put(i, isSelected);
                        LOGGER.info(i + " selected: " + isSelected);
                    }
                }
            }
        });

        // Double-clicking any cell in a row flips that row's tick, not only a click on the
        // checkbox column.
        _table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent me) {
                // Toggles the tick on the clicked row. setValueAt goes through the model, so the
                // model listener below runs and cascades the change.
                if (me.getClickCount() == 2) { // 2 meaning double-click
                    JTable target = (JTable) me.getSource();
                    int row = target.rowAtPoint(me.getPoint()); // -1 below the last row
                    if (row < 0) return;
                    // Column 0 always holds a Boolean from the model, so the cast and unboxing
                    // hold for any row present.
                    boolean selected = (Boolean) _table.getValueAt(row, 0);
                    _table.setValueAt(!selected, row, 0);
                }
            }
        });

        // Handles tick changes. Through JTable.setValueAt, each change it makes calls the model's
        // setValueAt, which fires this listener again for the row it changed.
        _tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // Whole-table events from updateJniorInfo and clear carry column
                // TableModelEvent.ALL_COLUMNS (-1), so refreshing or clearing the data never
                // starts a cascade.
                if (0 == e.getColumn()) {
                    LOGGER.info(String.format("type: %d, first row: %d, last row: %d, column: %d",
                                              e.getType(),
                                              e.getFirstRow(),
                                              e.getLastRow(),
                                              e.getColumn()));
                    // only do cascading selection if it changed on the first column which is the
                    // checkbox
                    int changedRow = e.getFirstRow();
                    // Model events use model rows, while _selectedRows keys are view rows. The
                    // changed row is converted so it can be compared with those keys.
                    int viewRow = _table.convertRowIndexToView(changedRow);
                    // Reads the new tick, which will be copied to the other highlighted rows.
                    Object value = _table.getValueAt(viewRow, e.getColumn());
                    int selectionMode = _table.getSelectionModel().getSelectionMode();
                    // In single selection, every row not stored as selected in _selectedRows
                    // is unticked. Each untick that changes a row fires this listener again for
                    // that row.
                    if (ListSelectionModel.SINGLE_SELECTION == selectionMode) {
                        // fix it so only the selected row is selected.
                        for (int rowIndex = 0; rowIndex < _table.getRowCount(); rowIndex++) {
                            final boolean isSelected = Boolean.TRUE.equals(_selectedRows.get(rowIndex));
                            if (!isSelected) {
                                _table.setValueAt(false, rowIndex, 0);
                            }
                        }
                    } else {
                        // now cascade the change to the rest of the selected rows
                        Enumeration<Integer> keys = _selectedRows.keys();
                        while (keys.hasMoreElements()) {
                            int rowIndex = keys.nextElement();
                            if (viewRow != rowIndex) {
                                // Keys come from the rebuilt map, so each one has a Boolean value
                                // and the unboxing cannot meet null.
                                boolean isSelected = _selectedRows.get(rowIndex);
                                if (isSelected) {
                                    _table.setValueAt(value, rowIndex, e.getColumn());
                                }
                            }
                        }
                    }
                }
            }
        });

        // The table is placed in the scroll pane only now, so the header renderer and column
        // widths are already set up.
        jScrollPane1.setViewportView(_table);

        pack();
        // Set after pack. A window smaller than its new minimum size is enlarged, so the dialog
        // opens at no less than 800x600.
        this.setMinimumSize(new java.awt.Dimension(800, 600));
    }

    /**
     * Registers a comparator for a model column with the sorter that is already installed, so
     * sorting on that column uses it.
     */
    public void addRowSorter(int column, Comparator comparator) {
        _sorter.addTableColumnComparator(column, comparator);
    }

    /**
     * @param selectionType
     *            the list selection mode to use for the table
     */
    public void setSelectionType(int selectionType) {
        // Takes ListSelectionModel constants. SINGLE_SELECTION makes the model listener untick
        // every row that is not highlighted.
        _table.setSelectionMode(selectionType);
    }

    /**
     * Walks the model rows in model order, not the sorted view order, and returns an empty array
     * when nothing is ticked.
     */
    public JniorInfo[] getSelectedJniors() {
        ArrayList<JniorInfo> selectedJniorList = new ArrayList<JniorInfo>();
        SelectedJniorItem jniors[] = _tableModel.getJniors();
        for (SelectedJniorItem selectedJniorItem : jniors) {
            if (selectedJniorItem.Selected) {
                selectedJniorList.add(selectedJniorItem.getJniorInfo());
            }
        }
        return selectedJniorList.toArray(new JniorInfo[selectedJniorList.size()]);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    //<editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel3 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jPanel2 = new javax.swing.JPanel();
        btnOk = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();

        // Closing with the window button only disposes the dialog. Unlike Cancel, it leaves the
        // ticks as they are.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jPanel3.setBorder(javax.swing.BorderFactory.createEmptyBorder(16, 16, 16, 16));
        jPanel3.setLayout(new java.awt.BorderLayout());
        jPanel3.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel3, java.awt.BorderLayout.CENTER);

        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        btnOk.setText("OK");
        btnOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });
        jPanel2.add(btnOk);

        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });
        jPanel2.add(btnCancel);

        getContentPane().add(jPanel2, java.awt.BorderLayout.PAGE_END);

        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jLabel1.setText("Use the checkboxes to select one or more JNIORs.  You can select multiple rows in the table\nbefore ticking the checkbox to select multiple JNIORs at once.");
        jLabel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(16, 16, 16, 16));
        jLabel1.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        jPanel1.add(jLabel1);

        getContentPane().add(jPanel1, java.awt.BorderLayout.PAGE_START);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Hiding a modal dialog returns control to the code that showed it, which can then call
     * getSelectedJniors.
     */
    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
        setVisible(false);
    }//GEN-LAST:event_btnOkActionPerformed

    /**
     * getJniors returns the model's own item objects, so clearing Selected here changes the model.
     * getSelectedJniors then returns an empty array.
     */
    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        SelectedJniorItem jniors[] = _tableModel.getJniors();
        for (SelectedJniorItem selectedJniorItem : jniors) {
            selectedJniorItem.Selected = false;
        }
        setVisible(false);
    }//GEN-LAST:event_btnCancelActionPerformed

    /**
     * @param args
     *            the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /*
         * If Nimbus is not available, stay with the default look and feel.
         */
        try {
            // Switches to Nimbus only if it is installed. Each failure is logged and the default
            // look and feel stays in place.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(JniorSelectionDialog.class.getName()).log(java.util.logging.Level.SEVERE,
                                                                                         null,
                                                                                         ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(JniorSelectionDialog.class.getName()).log(java.util.logging.Level.SEVERE,
                                                                                         null,
                                                                                         ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(JniorSelectionDialog.class.getName()).log(java.util.logging.Level.SEVERE,
                                                                                         null,
                                                                                         ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(JniorSelectionDialog.class.getName()).log(java.util.logging.Level.SEVERE,
                                                                                         null,
                                                                                         ex);
        }
        //</editor-fold>

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                JniorSelectionDialog dialog = new JniorSelectionDialog(new javax.swing.JFrame(),
                                                                       new JniorSelectionTableModel());
                // Exits the JVM when the standalone dialog is closed with the window button.
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOk;
    private javax.swing.JLabel  jLabel1;
    private javax.swing.JPanel  jPanel1;
    private javax.swing.JPanel  jPanel2;
    private javax.swing.JPanel  jPanel3;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables
}
