/*
 * Shows a modal dialog listing known JNIORs in a sortable table with a checkbox column, plus a
 * field for typing an IP address by hand. Every change to the table model re-runs a check that
 * enables OK only when some row is checked or the typed address passes IP4Validator. A mouse
 * listener keeps the checkboxes and the row selection in step, so checking one of several selected
 * rows checks them all. OK copies the checked items into a list read through getSelectedJniors;
 * Cancel and Enter in the address field just hide the dialog, and the caller then reads the typed
 * address.
 */
package com.lanlarex.supporter.ui.dialogs;

import com.lanlarex.janoslib.net.beacon.JniorInfo;
import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.supporter.RollingLog;
import com.lanlarex.supporter.beacon.comparators.IpAddressComparator;
import com.lanlarex.supporter.helpers.IP4Validator;
import com.lanlarex.supporter.ui.TableHeaderRenderer;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.logging.Logger;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

public class JniorSelectionDialog extends javax.swing.JDialog
{
    private static final Logger LOGGER = RollingLog.getLogger("JniorSelectionDialog");
    /**
     * Installed on the table in addTable, replacing the table's own selection model;
     * setSelectionType later changes this one.
     */
    private final DefaultListSelectionModel _selectionModel = new DefaultListSelectionModel();
    /**
     * Filled only when OK is pressed and never cleared here, so if only Cancel or Enter closes the
     * dialog it stays empty.
     */
    private final ArrayList<JniorInfo> _selectedJniorList = new ArrayList<>();
    private JniorSelectionTableModel _tableModel;
    private JTable _table;
    /**
     * Sorting changes only the view; the model's row order stays the order in which JNIORs were
     * first added.
     */
    private TableRowSorter _sorter;
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOk;
    private com.lanlarex.supporter.ui.dialogs.IPAddressFormattedTextField ipManuallyEntered;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JScrollPane jScrollPane1;

    /**
     * Creates new form JniorSelectionDialog
     *
     * @param parent
     */
    public JniorSelectionDialog(java.awt.Frame parent)
    {
        // Builds a table model, which loads the JNIORs already known and registers for new ones.
        this(parent, new JniorSelectionTableModel());
    }

    /**
     * Creates new form JniorSelectionDialog
     *
     * @param parent
     * @param modal
     */
    public JniorSelectionDialog(java.awt.Frame parent, boolean modal)
    {
        this( parent, new JniorSelectionTableModel());
    }

    public JniorSelectionDialog(java.awt.Frame parent, JniorSelectionTableModel tableModel)
    {
        // Modal in every constructor, so setVisible(true) blocks the caller until OK, Cancel or
        // Enter hides the dialog.
        super(parent, true);
        // initComponents must run first because addTable places the table into the scroll pane it
        // creates.
        initComponents();
        setTitle("Select JNIORs");

        addTable(tableModel);
        pack();
        // Setting the minimum after pack grows the window to at least 800 by 600 if the packed
        // size is smaller.
        setMinimumSize(new Dimension(800, 600));
    }

    private void addTable(JniorSelectionTableModel tableModel)
    {
        _tableModel = tableModel;
        
        _table = new JTable(_tableModel)
        {
            // Keeps clicks in the checkbox column from moving the row selection; the mouse
            // listener below decides the selection for those clicks instead.
            @Override
            public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend)
            {
                // Disallow selection of column 0
                if (0 == columnIndex)
                    return;
                
                super.changeSelection(rowIndex, columnIndex, toggle, extend); 
            }
        };
        
        _table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        _table.setPreferredScrollableViewportSize(new Dimension(500, 70));
        _table.getTableHeader().setReorderingAllowed(false);
        _table.setFillsViewportHeight(true);

        // Covers checkbox edits from the mouse listener as well as rows added or updated from
        // JniorCollection, so the OK button stays in step with the data.
        _tableModel.addTableModelListener((e) ->
        {
            // Everytime the table changes, iterate through the rows checking for selection
            checkForSelectedJnior();
        });

        JTableHeader header = _table.getTableHeader();
        header.setDefaultRenderer(new TableHeaderRenderer(_table));
        _table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer());
        _table.setRowHeight(24);
        _table.setShowVerticalLines(false);
        _table.setShowHorizontalLines(false);

        TableColumnModel columnModel = _table.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); ++i)
        {
            // Widths come from the model's column list in model column order; auto-resize is
            // turned off below so they are kept.
            int width = tableModel.getColumnWidth(i);
            columnModel.getColumn(i).setPreferredWidth(width);
        }

        _table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        _sorter = new TableRowSorter(_table.getModel());
        // IPADDRESS_INDEX is a model column index; addresses in it are ordered by
        // IpAddressComparator instead of the default comparison.
        _sorter.setComparator(tableModel.IPADDRESS_INDEX, new IpAddressComparator());
        _table.setRowSorter(_sorter);
        ArrayList<RowSorter.SortKey> sortKeys = new ArrayList<>();
        sortKeys.add( new RowSorter.SortKey(tableModel.IPADDRESS_INDEX, SortOrder.ASCENDING));
        _sorter.setSortKeys(sortKeys);
        // The replacement model starts in multiple-interval mode, the same mode set on the table's
        // first model above.
        _table.setSelectionModel(_selectionModel);
        
        addMouseListener();
        
        jScrollPane1.setViewportView(_table);
    }

    private void checkForSelectedJnior()
    {
        boolean selectedJniorFound = false;
        boolean jniorSelected;
        
        // Stops at the first checked row; rows are read in view order through the table, which
        // maps them to model rows via the sorter.
        for ( int rowIndex = 0; false == selectedJniorFound && rowIndex < _table.getRowCount(); ++ rowIndex)
        {
            jniorSelected = (boolean)_table.getValueAt(rowIndex, 0);
            selectedJniorFound |= jniorSelected;
        }
        try
        {
            String manuallyEnteredIPAddress = ipManuallyEntered.getText();
            // A valid typed address alone is enough to enable OK, even with no row checked.
            selectedJniorFound |= IP4Validator.isValid( manuallyEnteredIPAddress);
        }
        catch( Exception ex)
        {
            // Failures are only logged, leaving the result from the rows unchanged.
            RuntimeException rex = new RuntimeException( "Error getting manually entered IP Address", ex);
            String stacktrace = ExceptionUtils.getStackTrace(rex);
            Logger.getLogger( JniorSelectionDialog.class.getName()).severe( stacktrace);
        }
        btnOk.setEnabled( selectedJniorFound);
    }

    public void addRowSorter(int column, Comparator comparator)
    {
        // column is a model column index such as IPADDRESS_INDEX.
        _sorter.setComparator(column, comparator);
    }

    public void setSelectionType(int selectionType)
    {
        // Applies to _selectionModel; with SINGLE_SELECTION the mouse listener also unchecks every
        // other row when a checkbox is clicked.
        _table.setSelectionMode(selectionType);
    }

    public JniorInfo[] getSelectedJniors()
    {
        // Returns a new array on each call; it is empty until OK has been pressed.
        return _selectedJniorList.toArray(new JniorInfo[ _selectedJniorList.size()]);
    }
    
    public String getManuallyEneteredIPAddress()
    {
        // Read after the dialog closes to get the typed address; it is returned as text whether or
        // not it passed validation.
        return ipManuallyEntered.getText();
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel3 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jPanel2 = new javax.swing.JPanel();
        ipManuallyEntered = new com.lanlarex.supporter.ui.dialogs.IPAddressFormattedTextField();
        btnOk = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();

        jPanel3.setBorder(javax.swing.BorderFactory.createEmptyBorder(16, 16, 16, 16));
        jPanel3.setLayout(new java.awt.BorderLayout());
        jPanel3.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel3, java.awt.BorderLayout.CENTER);

        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        // Initial address text; checkForSelectedJnior decides with IP4Validator whether it counts
        // toward enabling OK.
        ipManuallyEntered.setText("0.0.0.0");
        ipManuallyEntered.setMinimumSize(new java.awt.Dimension(96, 20));
        ipManuallyEntered.setPreferredSize(new java.awt.Dimension(96, 20));
        ipManuallyEntered.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                ipManuallyEnteredKeyReleased(evt);
            }
        });
        jPanel2.add(ipManuallyEntered);

        btnOk.setText("OK");
        // Starts disabled; only checkForSelectedJnior enables it.
        btnOk.setEnabled(false);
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

    private void btnOkActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnOkActionPerformed
    {//GEN-HEADEREND:event_btnOkActionPerformed
        // Walks the model's items in model order, not the sorted view order, adding each checked
        // one.
        SelectedJniorItem[] jniors = _tableModel.getJniors();
        for(SelectedJniorItem selectedJniorItem : jniors)
        {
            if (selectedJniorItem.Selected)
                _selectedJniorList.add( selectedJniorItem.getJniorInfo());
        }
        // Hiding the modal dialog returns control to the code that showed it.
        setVisible(false);
    }//GEN-LAST:event_btnOkActionPerformed

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnCancelActionPerformed
    {//GEN-HEADEREND:event_btnCancelActionPerformed
        setVisible(false);
    }//GEN-LAST:event_btnCancelActionPerformed

    private void ipManuallyEnteredKeyReleased(java.awt.event.KeyEvent evt)//GEN-FIRST:event_ipManuallyEnteredKeyReleased
    {//GEN-HEADEREND:event_ipManuallyEnteredKeyReleased
        // Enter closes the dialog without filling the selected list, even while OK is disabled;
        // the caller is left with getManuallyEneteredIPAddress.
        if ('\n' == evt.getKeyChar())
            setVisible( false);
        else
        {
            // Other keys recheck the button, since the field's text raises no table model events.
            checkForSelectedJnior();
        }
    }//GEN-LAST:event_ipManuallyEnteredKeyReleased

    private void addMouseListener()
    {
        /*
        This listener addresses table row selection behavior to ensure mouse clicks in various
        areas of the table cause intuitive actions.  For example, clicking the selected objects
        checkbox on a row will also select that row.  Shift-Click and Control-Click to scan
        ranges or select/deselect individual rows also cause the selected object checkbox to
        be set to the same state for those rows.
        */
        _table.addMouseListener( new MouseAdapter() 
        {
            @Override
            public void mousePressed(MouseEvent me)
            {
                System.out.println( "me = " + me );
            }
            
            @Override
            public void mouseClicked(MouseEvent me)
            {
                // Both indices are view indices; the table's getValueAt and setValueAt convert
                // them to model coordinates.
                int clickedViewRow = _table.rowAtPoint( me.getPoint());
                int clickedViewColumn = _table.columnAtPoint(me.getPoint());
                // Clicks below the last row hit no row
                if (-1 == clickedViewRow)
                    return;
                // The checkbox column: changeSelection ignores clicks here, so the selection is
                // set by hand below.
                if (0 == clickedViewColumn)
                {
                    ListSelectionModel listSelectionModel = _table.getSelectionModel();
                    if (ListSelectionModel.SINGLE_SELECTION != listSelectionModel.getSelectionMode())
                    {
                        // Correct the row selection by selecting the clicked row
                        int [] selectedRows = _table.getSelectedRows();
                        boolean previouslySelected = false;
                        for( int rowIndex : selectedRows)
                        {
                            if (rowIndex == clickedViewRow)
                            {
                                previouslySelected = true;
                                break;
                            }
                        }
                        // If the clicked row was part of a multi-row selection, the selection is
                        // kept so the checkbox state spreads to all of it; otherwise the selection
                        // becomes just this row.
                        if ( false == previouslySelected)
                            _table.setRowSelectionInterval(clickedViewRow, clickedViewRow);
                    }
                    else
                    {
                        _table.setRowSelectionInterval(clickedViewRow, clickedViewRow);
                        // Uncheck all rows except for the one that was clicked
                        for(int rowIndex=0; rowIndex < _table.getRowCount(); ++rowIndex)
                        {
                            if (rowIndex != clickedViewRow)
                                _table.setValueAt(false, rowIndex, 0);
                        }
                    }

                    // For example, with rows 2 to 4 selected and the box on row 3 checked, rows 2
                    // and 4 are checked too; each setValueAt that changes a value fires a model
                    // event and rechecks OK.
                    boolean selected = (boolean) _table.getValueAt(clickedViewRow, 0);
                    System.out.println("selected = " + selected );
                    for( int selectedRowIndex : listSelectionModel.getSelectedIndices())
                    {
                        _table.setValueAt(selected, selectedRowIndex, 0);
                    }
                }
                else
                {
                    // Elsewhere a double click toggles the row's checkbox; single clicks only
                    // change the selection.
                    if( 1 < me.getClickCount())
                    {
                        boolean selected = (boolean) _table.getValueAt(clickedViewRow, 0);
                        _table.setValueAt(!selected, clickedViewRow, 0);
                    }
                }
            }
        });
    }
    
    public void hideSeries3()
    {
        // Only sets a flag in the table model.
        this._tableModel.hideSeries3();
    }
}
