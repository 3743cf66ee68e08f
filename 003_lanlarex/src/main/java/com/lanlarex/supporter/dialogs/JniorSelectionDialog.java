/*
 * Modal dialog that lists devices in a table whose column 0 is a checkbox, sorted by IP address
 * and filtered on the serial column, with a field for typing an IP address by hand. The selection
 * listener keeps a snapshot of which view rows are highlighted. When a checkbox changes, the model
 * listener uses that snapshot to copy the new value to the other highlighted rows, or in
 * single-selection mode to clear the rows that are not highlighted. It then re-checks whether OK
 * should be enabled. OK and Enter only hide the dialog, while Cancel first clears every item's
 * Selected flag. The caller then reads getSelectedJniors or getManuallyEneteredIPAddress.
 */
package com.lanlarex.supporter.dialogs;

import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.supporter.RollingLog;
import com.lanlarex.supporter.SelectedJniorItem;
import com.lanlarex.supporter.beacon.CustomTableSorter;
import com.lanlarex.supporter.beacon.IpAddressComparator;
import com.lanlarex.supporter.helpers.IP4Validator;
import com.lanlarex.supporter.ui.TableHeaderRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class JniorSelectionDialog extends JDialog {
    
    private static final Logger LOGGER = RollingLog.getLogger("JniorSelectionDialog");
    private JTable _table;
    private final CustomTableSorter _sorter;
    private final JniorSelectionTableModel _tableModel;
    /**
     * Keys are view row indexes of visible rows, mapped to whether each row was highlighted at the
     * last completed selection change. The map is rebuilt on each such change.
     */
    private final Hashtable<Integer, Boolean> _selectedRows = new Hashtable<>();

    /**
     * Creates new form JniorSelectionDialog
     * @param parent
     */
    public JniorSelectionDialog(Frame parent) {
        this(parent, new JniorSelectionTableModel());
    }

    public JniorSelectionDialog(Frame parent, boolean modal) {
        // HACK: no longer respecting the 'modal' parameter.
        this(parent, new JniorSelectionTableModel());
    }
    
    /**
     * Creates new form JniorSelectionDialog
     * @param parent
     * @param tableModel
     */
    public JniorSelectionDialog(Frame parent, JniorSelectionTableModel tableModel) {
        // Always modal. initComponents must run first because the code below uses jScrollPane1,
        // and checkForSelectedJnior uses ipManuallyEntered and btnOk.
        super(parent, true);
        initComponents();
        
        setTitle("Select JNIORs");
        
        _tableModel = tableModel;
        _table = new JTable(_tableModel);

        _table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        _table.setPreferredScrollableViewportSize(new Dimension(500, 70));
        _table.setFillsViewportHeight(true);

        JTableHeader header = _table.getTableHeader();
        header.setDefaultRenderer(new TableHeaderRenderer(_table));

        _table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer());

        _table.setRowHeight(24);
        _table.setShowVerticalLines(false);
        _table.setShowHorizontalLines(false);

        TableColumnModel columnModel = _table.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            // The JTable has already created its columns from the model, so index i matches the
            // model's column i for getColumnWidth.
            columnModel.getColumn(i).setPreferredWidth(tableModel.getColumnWidth(i));
        }

        // Turning off auto-resize keeps the preferred widths, so a table wider than the viewport
        // scrolls sideways instead of shrinking columns.
        _table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // CustomTableSorter retries a failed view-to-model row conversion up to ten times before
        // throwing.
        _sorter = new CustomTableSorter(_table.getModel());
        // The IP column is ordered by IpAddressComparator instead of the sorter's default
        // comparator for that column.
        _sorter.setComparator(JniorSelectionTableModel.IPADDRESS_INDEX, new IpAddressComparator());
        _table.setRowSorter(_sorter);
        
        
        // Shows only rows whose serial-column value is greater than 600000000. A row with exactly
        // that value is hidden as well.
        RowFilter<JniorSelectionTableModel, Object> rf = RowFilter.numberFilter(RowFilter.ComparisonType.AFTER, 600000000, JniorSelectionTableModel.SERIAL_INDEX);
        _sorter.setRowFilter(rf);

        ArrayList<RowSorter.SortKey> sortKeys = new ArrayList<>();
        sortKeys.add(new RowSorter.SortKey(JniorSelectionTableModel.IPADDRESS_INDEX, SortOrder.ASCENDING));
        
        // The table opens sorted by IP address, ascending.
        _sorter.setSortKeys(sortKeys);

        _table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                LOGGER.info(e.toString());
                // Skips the events fired during a drag, so the snapshot is taken once the
                // selection settles.
                if (!e.getValueIsAdjusting()) {
                    _selectedRows.clear();
                    // Only visible rows are recorded. For example, with three visible rows and
                    // rows 0 and 2 highlighted, the map becomes {0: true, 1: false, 2: true}.
                    for (int i = 0; i < _table.getRowCount(); i++) {
                        boolean isSelected = _table.getSelectionModel().isSelectedIndex(i);
                        _selectedRows.put(i, isSelected);
                        LOGGER.info(i + " selected: " + isSelected);
                    }
                }
            }
        });
        _table.addMouseListener(
            new MouseAdapter() {
            
                @Override
                public void mouseClicked(MouseEvent me) {
                    // A double-click toggles the checkbox through setValueAt, which takes a view
                    // row and passes it through the sorter to the model. Any resulting model event
                    // reaches the listener below.
                    if(me.getClickCount() == 2) {
                        JTable target = (JTable)me.getSource();
                        int row = target.rowAtPoint(me.getPoint());
                        // rowAtPoint returns -1 for a click below the last row.
                        if (row < 0) return;
                        // Column 0 must hold a Boolean, since the value is cast and unboxed.
                        boolean selected = (boolean) _table.getValueAt(row, 0);
                        _table.setValueAt(!selected, row, 0);
                    }
                }
            }
        );
        _tableModel.addTableModelListener(
            new TableModelListener() {

                @Override
                public void tableChanged(TableModelEvent e) {
                    // Only checkbox changes are handled. Events that cover all columns report
                    // column -1 and are ignored.
                    if (0 == e.getColumn()) {
                        LOGGER.info(String.format("type: %d, first row: %d, last row: %d, column: %d", e.getType(), e.getFirstRow(), e.getLastRow(), e.getColumn()));
                        // Only the first row of the event is used, so the event is taken to
                        // describe a single checkbox.
                        int ixModel = e.getFirstRow();
                        // Converted to a view index because both _selectedRows and getValueAt work
                        // in view indexes.
                        int ixView = _table.convertRowIndexToView(ixModel);
                        Object value = _table.getValueAt(ixView, e.getColumn());
                        
                        int selectionMode = _table.getSelectionModel().getSelectionMode();
                        // In single-selection mode the checkbox of every visible row that is not
                        // highlighted is cleared. A tick on a row outside the highlight is
                        // therefore undone.
                        if (ListSelectionModel.SINGLE_SELECTION == selectionMode) {
                            for (int row = 0; row < _table.getRowCount(); row++) {
                                boolean isSelected = Boolean.TRUE.equals(_selectedRows.get(row));
                                if (!isSelected) {
                                    _table.setValueAt(false, row, 0);
                                }
                            }
                        } else {
                            // In multi-selection mode the new value is copied to each other
                            // highlighted row. For example, with rows 1, 3 and 4 highlighted,
                            // ticking row 3 also ticks rows 1 and 4.
                            for (Enumeration<Integer> keys = _selectedRows.keys(); keys.hasMoreElements();) {
                                int row = keys.nextElement();
                                if (ixView != row) {
                                    boolean isSelected = _selectedRows.get(row);
                                    if (isSelected)
                                        _table.setValueAt(value, row, e.getColumn());
                                }
                            }
                        }
                        checkForSelectedJnior();
                    }
                }

            }
        );
        jScrollPane1.setViewportView(_table);
        
        pack();
        setMinimumSize(new Dimension(800, 600));
    }
    
    public void hideSeries3() {
        _tableModel.hideSeries3();
    }
    
    private void checkForSelectedJnior() {
        boolean selectedJniorFound = false;
        // Stops at the first ticked row. Only visible rows are checked, so a ticked row hidden by
        // the filter does not count.
        for (int rowIndex = 0; !selectedJniorFound && rowIndex < _table.getRowCount(); rowIndex++) {
            boolean jniorSelected = (boolean) _table.getValueAt(rowIndex, 0);
            selectedJniorFound |= jniorSelected;
        }
        try {
            String manuallyEnteredIPAddress = ipManuallyEntered.getText();
            // A valid typed address is enough to enable OK even when no row is ticked.
            selectedJniorFound |= IP4Validator.isValid(manuallyEnteredIPAddress);
        } catch (Exception ex) {
                RuntimeException rex = new RuntimeException("Error getting manually entered IP Address", ex);
                String stacktrace = ExceptionUtils.getStackTrace(rex);
                Logger.getLogger(JniorSelectionDialog.class.getName()).severe(stacktrace);
        }

        // btnOk starts disabled in initComponents and changes only here.
        btnOk.setEnabled(selectedJniorFound);
    }
    
    public void addRowSorter(int column, Comparator comparator) {
        // Replaces the comparator for that model column, including the IP comparator set in the
        // constructor.
        _sorter.setComparator(column, comparator);
    }
    
    public void setSelectionType(int selectionType) {
        // Takes a ListSelectionModel constant. SINGLE_SELECTION switches the model listener to its
        // clearing branch.
        _table.setSelectionMode(selectionType);
    }
    
    public JniorInfo[] getSelectedJniors() {
        ArrayList<JniorInfo> selectedJniorList = new ArrayList<>();
        // Reads the model's items rather than the view, so ticked rows hidden by the filter are
        // still returned, in the model's order.
        SelectedJniorItem[] jniors = _tableModel.getJniors();
        for (SelectedJniorItem selectedJniorItem : jniors) {
            if (selectedJniorItem.Selected) {
                selectedJniorList.add(selectedJniorItem.getJniorInfo());
            }
        }
        
        return selectedJniorList.toArray(new JniorInfo[selectedJniorList.size()]);
    }

    public String getManuallyEneteredIPAddress()
    {
        return ipManuallyEntered.getText();
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        jPanel3 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jPanel2 = new JPanel();
        ipManuallyEntered = new com.lanlarex.supporter.dialogs.IPAddressFormattedTextField();
        btnOk = new JButton();
        btnCancel = new JButton();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();

        // Closing the window hides it without clearing any Selected flag, so the result matches OK
        // rather than Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jPanel3.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
        jPanel3.setLayout(new BorderLayout());
        jPanel3.add(jScrollPane1, BorderLayout.CENTER);

        getContentPane().add(jPanel3, BorderLayout.CENTER);

        jPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT));

        ipManuallyEntered.setText("0.0.0.0");
        ipManuallyEntered.setMinimumSize(new Dimension(96, 20));
        ipManuallyEntered.setPreferredSize(new Dimension(96, 20));
        ipManuallyEntered.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                ipManuallyEnteredKeyReleased(evt);
            }
        });
        jPanel2.add(ipManuallyEntered);

        btnOk.setText("OK");
        btnOk.setEnabled(false);
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });
        jPanel2.add(btnOk);

        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });
        jPanel2.add(btnCancel);

        getContentPane().add(jPanel2, BorderLayout.PAGE_END);

        jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));

        jLabel1.setText("Use the checkboxes to select one or more JNIORs.  You can select multiple rows in the table\nbefore ticking the checkbox to select multiple JNIORs at once.");
        jLabel1.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
        jLabel1.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        jPanel1.add(jLabel1);

        getContentPane().add(jPanel1, BorderLayout.PAGE_START);

        pack();
    }

    private void btnOkActionPerformed(ActionEvent evt) {
        // Hiding ends the modal setVisible(true) call in the caller while keeping the ticked items
        // for getSelectedJniors.
        setVisible(false);
    }

    private void btnCancelActionPerformed(ActionEvent evt) {
        SelectedJniorItem[] jniors = _tableModel.getJniors();
        for (SelectedJniorItem selectedJniorItem : jniors) {
            // Clears the flags directly on the items, so a following getSelectedJniors call
            // returns an empty array.
            selectedJniorItem.Selected = false;
        }
        setVisible(false);
    }

    private void ipManuallyEnteredKeyReleased(KeyEvent evt) {
        // Enter hides the dialog directly and keeps the choices, as OK does. Any other key re-runs
        // the OK check against the new text.
        if ('\n' == evt.getKeyChar()) {
            setVisible(false);
        } else {
            checkForSelectedJnior();
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        try {
            // Uses Nimbus when it is installed and otherwise keeps the default look and feel.
            // Failures are only logged.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            String stacktrace = ExceptionUtils.getStackTrace(ex);
            Logger.getLogger(JniorSelectionDialog.class.getName()).severe(stacktrace);
        } catch (InstantiationException ex) {
            String stacktrace = ExceptionUtils.getStackTrace(ex);
            Logger.getLogger(JniorSelectionDialog.class.getName()).severe(stacktrace);
        } catch (IllegalAccessException ex) {
            String stacktrace = ExceptionUtils.getStackTrace(ex);
            Logger.getLogger(JniorSelectionDialog.class.getName()).severe(stacktrace);
        } catch (UnsupportedLookAndFeelException ex) {
            String stacktrace = ExceptionUtils.getStackTrace(ex);
            Logger.getLogger(JniorSelectionDialog.class.getName()).severe(stacktrace);
        }

        /* Create and display the dialog */
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Standalone run: closing this window ends the JVM.
                JniorSelectionDialog dialog = new JniorSelectionDialog(new JFrame(), new JniorSelectionTableModel());
                dialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    /**
     * All of these fields are assigned in initComponents.
     */
    private JButton btnCancel;
    private JButton btnOk;
    private com.lanlarex.supporter.dialogs.IPAddressFormattedTextField ipManuallyEntered;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
}
