/*
 * Builds a Swing editor that parses a macro CSV into a tree table of macros and a table of
 * actions, lets the user edit timings, assignments and action fields, and writes the result back
 * as CSV in the same row layout the parser reads. The constructor must run initComponents, then
 * loadInternalDevices, then loadMacroFile, and only then wire tables and listeners, because each
 * step uses fields the previous one filled. Every change in either model, node or action goes
 * through updateSaveButton, which compares live objects with hash-keyed clones taken at load, on
 * add and after each save. Publishing saves first and uploads only when that save succeeded.
 * Linking a devices file rebuilds the shared device map and reattaches a device to each action by
 * its stored device name.
 */
package com.lanlarex.supporter.cinema;

import com.lanlarex.janoslib.net.beacon.JniorInfo;
import com.lanlarex.janoslib.utils.FileUtils;
import com.lanlarex.janoslib.utils.PathUtils;
import com.lanlarex.janoslib.utils.ResourceUtils;
import com.lanlarex.janoslib.utils.StringUtils;
import com.lanlarex.janoslib.utils.ThreadUtils;
import com.lanlarex.supporter.Constants;
import com.lanlarex.supporter.NotificationCollection;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.cinema.devices.CinemaDevice;
import com.lanlarex.supporter.cinema.devices.CinemaDeviceFactory;
import com.lanlarex.supporter.cinema.devices.InternalInputDevice;
import com.lanlarex.supporter.cinema.devices.InternalOutputDevice;
import com.lanlarex.supporter.cinema.editors.DataCellEditor;
import com.lanlarex.supporter.cinema.editors.DeviceActionCellEditor;
import com.lanlarex.supporter.cinema.editors.DeviceCellEditor;
import com.lanlarex.supporter.cinema.models.MacroAction;
import com.lanlarex.supporter.cinema.models.MacroActionModel;
import com.lanlarex.supporter.cinema.models.MacroActionNode;
import com.lanlarex.supporter.cinema.models.MacroNode;
import com.lanlarex.supporter.cinema.models.MacroTreeTableModel;
import com.lanlarex.supporter.cinema.renderers.ActionDataCellRenderer;
import com.lanlarex.supporter.jrget.DescendingDateFileChooser;
import com.lanlarex.supporter.ui.celleditors.TimingCellEditor;
import com.lanlarex.supporter.ui.dialogs.JniorSelectionDialog;
import com.lanlarex.supporter.ui.jtreetable.JTreeTable;
import com.lanlarex.supporter.ui.toasts.InProgressMessageToast;
import com.lanlarex.supporter.ui.toasts.MessageToast;
import com.lanlarex.supporter.ui.toasts.ToastNotifications;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Editor for one macro CSV file. The left tree table lists macros, and each macro holds action
 * nodes with a timing in whole seconds. The right table lists the actions, and each action becomes
 * one column of the saved file. A macro can use a given action only once, so assigning it a second
 * time adds a copy as a new column. The Save button state comes from comparing the live objects
 * with snapshots taken when macros and actions were loaded, added or last saved.
 */
public class MacroPane extends JPanel
{
    
    /**
     * Builds the pane for one macro file, where null means a new file started from the bundled
     * template. The order of the steps below matters, as the next comments explain.
     */
    public MacroPane(String macroFilePath)
    {
        // Must come first: loadMacroFile calls saveButton.setEnabled, and every listener below
        // refers to buttons and tables that only exist once this has run.
        initComponents();
        
        // The internal device names go into _knownDevices before parsing, so when a Device row
        // names one of them, such as DIN 3, parsing keeps the existing map entry and adds only
        // names not yet present.
        loadInternalDevices();
        // Fills the macro tree model and the action table model and sets _isExternalDeviceFound,
        // which is read near the end of this constructor.
        loadMacroFile(macroFilePath);
        
        // Set up macro tree table
        _macroTreeTable = new JTreeTable(_macroTreeTableModel);
        // With the root hidden, every top-level row is a macro and every child row is one of its
        // action nodes, so row 0 is always the first macro.
        _macroTreeTable.setShowRoot(false);
        _macroTreeTable.setRowSelectionAllowed(true);
        
        // Customize the header
        _macroTreeTable.getTableHeader().setReorderingAllowed(false);
        // Single selection lets the selection listener and the button handlers work from
        // getSelectedRow alone.
        _macroTreeTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // The shared header renderer is cast to DefaultTableCellRenderer so it can be switched to
        // left alignment.
        TableCellRenderer defaultTableCellRenderer = _macroTreeTable.getTableHeader().getDefaultRenderer();
        DefaultTableCellRenderer columnHeadersRenderer = (DefaultTableCellRenderer) defaultTableCellRenderer;
        columnHeadersRenderer.setHorizontalAlignment(SwingConstants.LEFT);
        // Column 1 holds the timing in seconds, so it gets a centered renderer here and the
        // TimingCellEditor below.
        DefaultTableCellRenderer centerAlignRenderer = new DefaultTableCellRenderer();
        centerAlignRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        _macroTreeTable.getColumnModel().getColumn(1).setCellRenderer(centerAlignRenderer);

        // Customize the widths of the columns
        _macroTreeTable.getColumnModel().getColumn(0).setPreferredWidth(250);        
        _macroTreeTable.getColumnModel().getColumn(1).setPreferredWidth(75);        
        _macroTreeTable.getColumnModel().getColumn(2).setPreferredWidth(400);
        
        // With auto resize off, the preferred widths of 250, 75 and 400 pixels stay fixed and the
        // scroll pane scrolls sideways instead of squeezing the columns.
        _macroTreeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        
        // Set up timing cell editor
        _macroTreeTable.getColumnModel().getColumn(1).setCellEditor(new TimingCellEditor());
        // JTable fires the "tableCellEditor" property when a cell editor is installed and again
        // when it is removed. While a timing is being edited, adding, removing and moving macros
        // is blocked so the rows cannot change under the editor. When editing ends, Save is
        // enabled directly, and the remove and move buttons come back only with the next selection
        // event.
        _macroTreeTable.addPropertyChangeListener(evt2 -> {
            if ("tableCellEditor".equals(evt2.getPropertyName())) {
                System.out.println("evt.getPropertyName() = " + evt2.getPropertyName());

                boolean isEditing = _macroTreeTable.isEditing();

                addMacroButton.setEnabled(!isEditing);

                if (isEditing) {
                    removeMacroButton.setEnabled(!isEditing);
                    moveMacroUpButton.setEnabled(!isEditing);
                    moveMacroDownButton.setEnabled(!isEditing);
                } else {
                    saveButton.setEnabled(true);
                }
            }
        });
        
        // Recomputes every button that depends on the tree selection. Filtering out adjusting
        // events means it runs once per finished selection change instead of once per mouse drag
        // step.
        _macroTreeTable.addTableSelectionListener(e -> {
            if (!e.getValueIsAdjusting())
            {
                int selectedIndex = _macroTreeTable.getSelectedRow();
                _selectedTreePath = _macroTreeTable.getSelectionPath();
                // Assigning needs a selected row in both tables, so the same test is repeated in
                // the action table's listener.
                assignActionToMacroButton.setEnabled((-1 != selectedIndex) && (0 < macroActionTable.getSelectedRowCount()));
                // Reset here and enabled again further down only when the selected row is an
                // action node.
                removeActionFromMacroButton.setEnabled(false);
                removeMacroButton.setEnabled(-1 != selectedIndex);
                
                if (-1 != selectedIndex)
                {
                    // The tree table shares row indexes with its inner JTree, so the table row
                    // converts straight to a tree path.
                    TreePath treePath = _macroTreeTable.getTree().getPathForRow(selectedIndex);
                    Object node = treePath.getLastPathComponent();
                    // Resolves to the macro itself for a macro row or to the parent macro for an
                    // action row, so the move-down test below works for both kinds of row.
                    MacroNode selectedMacroNode = getSelectedMacroNode(treePath);
                    boolean isMacroNode = node instanceof MacroNode;
                    moveMacroUpButton.setEnabled(isMacroNode && (0 < selectedIndex));
                    int macroNodeRow = _macroTreeTableModel.getRowForMacroNode(selectedMacroNode);
                    // Compares the macro's position with the last index in the macro list. For
                    // example, with three macros a macro at position 2 is last, so moving down is
                    // disabled.
                    boolean isLast = (macroNodeRow == (_macroTreeTableModel.getMacroNodes().size() - 1));
                    moveMacroDownButton.setEnabled(isMacroNode && !isLast);
                    
                    if (node instanceof MacroNode) {
                        MacroNode clickedMacroNode = (MacroNode) node;
                    }
                    
                    // The four timing buttons apply only to action nodes. The two subtract buttons
                    // are narrowed further by checkTimingForMacroActionNode below.
                    boolean isMacroActionNode = node instanceof MacroActionNode;
                    addMinuteButton.setEnabled(isMacroActionNode);
                    addSecondButton.setEnabled(isMacroActionNode);
                    subtractSecondButton.setEnabled(isMacroActionNode);
                    subtractMinuteButton.setEnabled(isMacroActionNode);
                    
                    if (node instanceof MacroActionNode) {
                        MacroActionNode macroActionNode = (MacroActionNode) node;
                        MacroAction macroAction = macroActionNode.getMacroAction();
                        // Selecting an action node also selects that action's row in the right
                        // table, which fires the action table's listener and re-evaluates the
                        // assign and move-action buttons.
                        int index = _macroActionTableModel.getRowForMacroAction(macroAction);
                        macroActionTable.setRowSelectionInterval(index, index);
                        checkTimingForMacroActionNode(macroActionNode);
                        removeActionFromMacroButton.setEnabled(true);
                    }
                } else {
                    // With no tree row selected, the right table is cleared as well, so a stale
                    // action row cannot keep the assign button active.
                    macroActionTable.clearSelection();
                    moveMacroUpButton.setEnabled(false);
                    moveMacroDownButton.setEnabled(false);
                    addMinuteButton.setEnabled(false);
                    addSecondButton.setEnabled(false);
                    subtractSecondButton.setEnabled(false);
                    subtractMinuteButton.setEnabled(false);
                }
            }
        });
        
        // Setup macros action table
        macroActionTable.setModel(_macroActionTableModel);
        // The header and column settings are applied only after setModel has replaced the
        // placeholder model from initComponents, because setModel rebuilds the columns from the
        // new model and would drop widths, renderers and editors set earlier.
        defaultTableCellRenderer = macroActionTable.getTableHeader().getDefaultRenderer();
        columnHeadersRenderer = (DefaultTableCellRenderer) defaultTableCellRenderer;
        columnHeadersRenderer.setHorizontalAlignment(SwingConstants.LEFT);
        
        // Customize the widths of the columns
        macroActionTable.getColumnModel().getColumn(0).setPreferredWidth(200);
        // Columns 1 to 3 hold device, action and data. The data column gets the widest setting of
        // 400 pixels.
        macroActionTable.getColumnModel().getColumn(1).setPreferredWidth(125);
        macroActionTable.getColumnModel().getColumn(2).setPreferredWidth(125);
        macroActionTable.getColumnModel().getColumn(3).setPreferredWidth(400);
        macroActionTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        // Must run after setModel, since it installs a renderer on column 3 of the new column
        // model.
        setDataColumnRenderer();
        
        // Only the start of an edit is handled here. The disabled buttons are enabled again by the
        // action table's selection listener.
        macroActionTable.addPropertyChangeListener(evt2 -> {
            if ("tableCellEditor".equals(evt2.getPropertyName())) {
                System.out.println("evt.getPropertyName() = " + evt2.getPropertyName());

                boolean isEditing = macroActionTable.isEditing();

                if (isEditing) {
                    removeActionButton.setEnabled(!isEditing);
                    moveMacroActionUpButton.setEnabled(!isEditing);
                    moveMacroActionDownButton.setEnabled(!isEditing);
                }
            }
        });
        
        // The device editor and the action editor are built over the same _knownDevices map, so a
        // devices file linked later changes the choices they offer.
        macroActionTable.getColumnModel().getColumn(1).setCellEditor(_externalDeviceCellEditor);
        macroActionTable.getColumnModel().getColumn(2).setCellEditor(_deviceActionCellEditor);
        macroActionTable.getColumnModel().getColumn(3).setCellEditor(_dataColumnCellEditor);
        
        // Move up needs a row above and move down a row below. For example, with five rows, row 0
        // cannot move up and row 4 fails the test 5 > 5, so it cannot move down.
        macroActionTable.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                int selectedIndex = macroActionTable.getSelectedRow();
                assignActionToMacroButton.setEnabled((-1 != selectedIndex) && (0 < _macroTreeTable.getSelectedRowCount()));
                removeActionButton.setEnabled(!macroActionTable.isEditing() && (-1 != selectedIndex));
                moveMacroActionUpButton.setEnabled((-1 != selectedIndex) && (0 < selectedIndex));
                moveMacroActionDownButton.setEnabled((-1 != selectedIndex) && (macroActionTable.getRowCount() > (selectedIndex + 1)));
            }
        });

        // A standard JTable client property: leaving the table with the focus stops the timing
        // edit and keeps its value instead of leaving the editor open.
        _macroTreeTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        final JScrollPane macroScrollPane = new JScrollPane(_macroTreeTable);
        // Clicks on the table reach the table itself, so this listener only sees clicks elsewhere
        // in the scroll pane, such as the empty area below the last row. stopCellEditing commits
        // the value, unlike cancelCellEditing.
        macroScrollPane.addMouseListener(
                new java.awt.event.MouseAdapter() {
                    @Override
                    public void mouseClicked(java.awt.event.MouseEvent e) {
                        if (_macroTreeTable.isEditing()) {
                            _macroTreeTable.getCellEditor().stopCellEditing();
                        }
                    }
                });

        // The tree table goes in the center of macroPanel, above the macro button row that
        // initComponents placed at PAGE_END.
        macroPanel.add(macroScrollPane, BorderLayout.CENTER);
        
        // Any change to the macro tree repaints the table and re-runs the save check, so edits
        // made through the model enable or disable Save without each handler doing it.
        _macroTreeTableModel.addTreeModelListener(new TreeModelListener()
        {
            @Override public void treeNodesChanged(TreeModelEvent e)
            {
                _macroTreeTable.repaint();
                updateSaveButton();
            }

            @Override public void treeNodesInserted(TreeModelEvent e)
            {
                _macroTreeTable.repaint();
                updateSaveButton();
            }

            @Override public void treeNodesRemoved(TreeModelEvent e)
            {
                _macroTreeTable.repaint();
                updateSaveButton();
            }

            @Override public void treeStructureChanged(TreeModelEvent e)
            {
                // The repaint is queued with invokeLater so it runs after the current event has
                // been handled, while the save check runs at once.
                SwingUtilities.invokeLater(() -> _macroTreeTable.repaint());
                updateSaveButton();
            }
        });
        
        // Every change reported by the action table model re-runs the same save check as tree
        // changes do.
        _macroActionTableModel.addTableModelListener((TableModelEvent tme) -> {
            updateSaveButton();
        });
        
        // Only set when parsing found a device that is neither an internal input nor an internal
        // output, or a name the factory rejected. The user is then asked at once whether to link a
        // devices file.
        if (_isExternalDeviceFound)
        {
            linkDeviceFile();
        }
        
        // Same as for the macro table: a click outside the action rows commits a pending cell
        // edit.
        jScrollPane1.addMouseListener(
                new java.awt.event.MouseAdapter() {
                    @Override
                    public void mouseClicked(java.awt.event.MouseEvent e) {
                        if (macroActionTable.isEditing()) {
                            macroActionTable.getCellEditor().stopCellEditing();
                        }
                    }
                });
    }
    
    /**
     * Shows the selection dialog limited to one selection and returns what it reports once
     * setVisible returns. Used for the remote devices-file option.
     */
    private JniorInfo[] getSelectedJniors()
    {
        JniorSelectionDialog jniorSelectionDialog = new JniorSelectionDialog(SupporterMain.getMainFrame(), true);
        jniorSelectionDialog.setSelectionType(ListSelectionModel.SINGLE_SELECTION);
        jniorSelectionDialog.setVisible(true);

        return jniorSelectionDialog.getSelectedJniors();
    }
    
    /**
     * Maps the selected path to its macro: an action node's path is first shortened to its parent.
     * For example, Macros/Intro/Lights gives Intro. A null path gives null.
     */
    private MacroNode getSelectedMacroNode(TreePath treePath)
    {
        if (null == treePath)
        {
            return null;
        }
        
        if (treePath.getLastPathComponent() instanceof MacroActionNode)
        {
            treePath = treePath.getParentPath();
        }
        
        return (MacroNode) treePath.getLastPathComponent();
    }
    
    /**
     * Gives the pane's title text: the file name of _macroFilePath once the pane is bound to a
     * real file, otherwise _macroFileName, which loadMacroFile sets only when the given path lies
     * in the temp directory.
     */
    @Override
    public final String getName()
    {
        if (null == _macroFilePath)
        {
            return _macroFileName;
        }
        
        return new File(_macroFilePath).getName();
    }
    
    /**
     * Parses a macro file in two phases. Header rows fill one MacroAction per column, and rows
     * after the "Macro Name" row each become a macro whose cells are timings for those columns.
     */
    private void loadMacroFile(String macroFilePath)
    {
        // Reset before parsing, because only devices found in this file decide whether the
        // constructor offers to link a devices file.
        _isExternalDeviceFound = false;
        
        // A null path starts a new file. The bundled template is extracted to the temp directory
        // and parsed like any other file, while _macroFilePath stays null, so Save sends the user
        // to Save As.
        if (null == macroFilePath)
        {
            // If macro file path is null, load template from resources
            try { 
                // Load template file.
                File tempTemplateFile = new File(PathUtils.combine(Constants.TEMP_DIRECTORY, "template_macro.csv"));
                // Any IOException here is only logged, and parsing then goes on with the null path
                // and fails in the block below.
                ResourceUtils.extractResource("/resources/template_macro.csv", tempTemplateFile);
                macroFilePath = tempTemplateFile.getPath();
                // A file built from the template has no save target, so Save stays off.
                saveButton.setEnabled(false);
            } catch (IOException ex) {
                Logger.getLogger(MacroPane.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            // Set the macro file path if not a temp file
            Path path = Paths.get(Constants.TEMP_DIRECTORY);
            // This is a plain string prefix test. A file opened from inside the temp directory
            // keeps only its name and is not bound as a save target, so saving it also goes
            // through Save As.
            if (!macroFilePath.startsWith(path.toString()))
            {
                _macroFilePath = macroFilePath;
            } else {
                _macroFileName = new File(macroFilePath).getName();
            }
        }
        
        try {
            // Empties the tree model first, so macros from an earlier load do not remain next to
            // the new ones.
            _macroTreeTableModel.clear();
            
            String macroFileContents = FileUtils.readAllText(macroFilePath);
            MacroAction[] actionsArray = null;
            boolean loadMacroActionDescriptions = false;
            boolean loadMacros = false;

            // Lines are split on "\n" only. The "\r" of files written by saveMacroFile stays at
            // the end of the last field, which is why each field is trimmed before use.
            String[] lines = StringUtils.split(macroFileContents, "\n");
            
            // Mode flags carry state across lines: loadMacroActionDescriptions is on while name
            // rows are read, and loadMacros stays on for the rest of the file once the "Macro
            // Name" row is seen.
            for (int i = 0; i < lines.length; ++i) {
                
                String line = lines[i];
                System.out.println("line = " + line);
                String[] fields = StringUtils.split(line, ",");
                
                // Lines that split into no fields are skipped.
                if (0 == fields.length) {
                    continue;
                }
                
                // A row whose first field is empty, or the Description row, is a name row. The
                // first such row fixes the action count at one less than its field count. Every
                // later row is then read column by column into the same array, with column j going
                // to actionsArray[j - 1]. Rows before it, such as Revision, Date and Comment,
                // match none of the branches below and are skipped.
                if ("".equals(fields[0]) || "description".equalsIgnoreCase(fields[0])) {
                    // A later name row only sets the flag, so the array size is decided by the
                    // first name row alone.
                    loadMacroActionDescriptions = true;
                    if (null == actionsArray) {
                        actionsArray = new MacroAction[fields.length - 1];
                    }
                } else if ("macro name".equalsIgnoreCase(fields[0])) {
                    // The "Macro Name" row is a header and not a macro, hence the continue. Every
                    // row after it is read as a macro, including a row whose first field is empty.
                    loadMacroActionDescriptions = false;
                    loadMacros = true;
                    continue;
                }
                
                // Device, Action and Data rows write into actions created by the name rows, so
                // those rows must come first. If a Device row came before any name row, the array
                // would still be null, and the outer catch would report the file as unreadable.
                if (!loadMacros) {
                    for (int j = 1; j < fields.length; ++j) {
                        String field = fields[j].trim();
                        // The row label is compared case-insensitively on each column. Column j of
                        // the row belongs to the action at index j - 1.
                        if ("device".equalsIgnoreCase(fields[0])) {
                            // Create device object
                            try {
                                // The factory builds the device from the name in the cell. The
                                // name is also stored as the action's device name, which
                                // saveMacroFile writes back and linkDeviceContents uses to look
                                // the device up.
                                CinemaDevice cinemaDevice = CinemaDeviceFactory.getCinemaDevice(field);
                                cinemaDevice.setName(field);
                                actionsArray[j - 1].setDevice(cinemaDevice);
                                actionsArray[j - 1].setDeviceName(field);
                                
                                // The first device built for a name stays in the map, so internal
                                // devices loaded earlier are never replaced by parsing.
                                if (!_knownDevices.containsKey(field)) {
                                    _knownDevices.put(field, cinemaDevice);
                                }
                                
                                // Any device that is neither an InternalInputDevice nor an
                                // InternalOutputDevice counts as external and triggers the link
                                // prompt.
                                if (!(cinemaDevice instanceof InternalInputDevice) &&
                                    !(cinemaDevice instanceof InternalOutputDevice)) {
                                    _isExternalDeviceFound = true;
                                }
                            } catch (Exception ex) {
                                // When the factory throws, the name is kept without a device
                                // object and the flag is set, so linking a devices file that
                                // defines this name can supply the device.
                                actionsArray[j - 1].setDeviceName(field);
                                _isExternalDeviceFound = true;
                            }
                        } else if ("action".equalsIgnoreCase(fields[0])) {
                            // Action and Data cells are stored as trimmed text on the action of
                            // the same column.
                            actionsArray[j - 1].setAction(field);
                        } else if ("data".equalsIgnoreCase(fields[0])) {
                            actionsArray[j - 1].setData(field);
                        }

                        // Name rows build each action's name from the top down. The first name row
                        // creates the action from its cell, and later non-empty cells are appended
                        // after a space. For example, ",House" followed by "Description,Lights"
                        // gives the name "House Lights".
                        if (loadMacroActionDescriptions) {
                            if (!"description".equalsIgnoreCase(fields[0])) {
                                if (null == actionsArray[j - 1]) {
                                    actionsArray[j - 1] = new MacroAction(field);
                                } else if (!"".equals(field)) {
                                    actionsArray[j - 1].setName(actionsArray[j - 1].getName() + " " + field);
                                }
                            } else {
                                // On the Description row, a part starting with "(" is not added to
                                // the name. A column seen for the first time on this row gets an
                                // action with an empty name.
                                if (null == actionsArray[j - 1]) {
                                    actionsArray[j - 1] = new MacroAction("");
                                }
                                if (!field.startsWith("(")) {
                                    actionsArray[j - 1].setName(actionsArray[j - 1].getName() + " " + field);
                                }

                                // The Description row is the last name row, so after its final
                                // column the flag is cleared and the Device, Action and Data rows
                                // that follow are not read as name parts.
                                if (j + 1 == fields.length) {
                                    loadMacroActionDescriptions = false;
                                }
                            }
                        }
                    }   // end for loop
                } // end if (!loadMacros)

                if (loadMacros) {
                    // The first field is the macro name. Each later non-empty cell is a timing in
                    // whole seconds for the action of that column, and an empty cell means the
                    // macro does not use that action.
                    MacroNode macroNode = new MacroNode(fields[0].trim());

                    for (int j = 1; j < fields.length; ++j) {
                        String field = fields[j].trim();
                        if (0 == field.length()) {
                            continue;
                        }
                        
                        // Every macro that uses a column gets a node that points to the same
                        // MacroAction object, so editing an action in the right table affects all
                        // of those macros.
                        MacroAction macroAction = actionsArray[j - 1];
                        // For example, with three actions the row "Intro,,5,0" gives nodes for the
                        // second and third actions at 5 and 0 seconds. A cell that is not an
                        // integer makes parseInt throw, and the outer catch stops the load there.
                        MacroActionNode macroActionNode = new MacroActionNode(macroAction, Integer.parseInt(field));
                        macroNode.addMacroAction(macroActionNode);
                        
                        // Without this listener, changing a node's timing would not re-run the
                        // save check.
                        addPropertyChangeListenerForMacroActionNode(macroActionNode);
                    }
                    
                    // Adds the macro to the model and stores its snapshot, so a freshly loaded
                    // file starts with Save off.
                    addMacroNode(macroNode);
                }
            }   // end for top line loop
            
            // Stays null when the file has no name rows. Otherwise each action gets its load-time
            // snapshot and a listener, in the same way addMacroNode treats macros.
            if (null != actionsArray) {
                for (MacroAction macroAction : actionsArray) {
                    _savedMacroActionHashMap.put(macroAction.hashCode(), macroAction.clone());
                    addPropertyChangeListenerForMacroAction(macroAction);
                }
            }

            _macroActionTableModel.setMacroActions(actionsArray);
        } catch (Exception ex) {
            // A failure ends parsing at that line. Macros already added stay in the tree, and the
            // action table is left as it was before this load.
            NotificationCollection.addError("Error reading macro file: " + macroFilePath, ex);
        }
    }
    
    /**
     * Every macro enters the model through here, from the file or from the Add Macro button. It
     * gets a listener for property changes and a snapshot, so a new macro is compared like a
     * loaded one.
     */
    private void addMacroNode(MacroNode newMacroNode)
    {
        newMacroNode.addPropertyChangeListener(evt2 -> updateSaveButton());
        _macroTreeTableModel.addMacroNode(newMacroNode);
        
        // The snapshot is a clone stored under the live node's hashCode, and updateSaveButton
        // looks it up the same way. A node whose hashCode no longer finds a snapshot is treated as
        // changed.
        _savedMacroHashMap.put(newMacroNode.hashCode(), newMacroNode.clone());
    }
    
    /**
     * Lets a change to a single node, such as a new timing, re-run the save check.
     */
    private void addPropertyChangeListenerForMacroActionNode(MacroActionNode macroActionNode)
    {
        macroActionNode.addPropertyChangeListener(evt2 -> updateSaveButton());
    }
    
    /**
     * Lets edits to an action's name, device, action or data re-run the save check.
     */
    private void addPropertyChangeListenerForMacroAction(MacroAction macroAction)
    {
        macroAction.addPropertyChangeListener(evt2 -> updateSaveButton());
    }
    
    /**
     * Builds the widget tree: a toolbar in the north, and a split pane in the center with the
     * macro tree on the left and the action table on the right. Buttons that need a selection
     * start disabled and are enabled by the selection listeners set up in the constructor. Each
     * button's listener only forwards to its handler method.
     */
    private void initComponents()
    {
        // <editor-fold defaultstate="collapsed" desc="Generated Code">
        jPanel2 = new JPanel();
        jPanel4 = new JPanel();
        jToolBar1 = new JToolBar();
        saveButton = new JButton();
        saveAsButton = new JButton();
        publishButton = new JButton();
        linkDevicesButton = new JButton();
        // A 12 pixel gap between the link button and the label that shows the linked file path.
        filler1 = new Box.Filler(new Dimension(12, 0), new Dimension(12, 0), new Dimension(12, 32767));
        linkedDevicesFilePathLabel = new JLabel();
        jSplitPane1 = new JSplitPane();
        leftPanel = new JPanel();
        controlsPanel = new JPanel();
        filler2 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(0, 32767));
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        addMinuteButton = new JButton();
        addSecondButton = new JButton();
        subtractSecondButton = new JButton();
        subtractMinuteButton = new JButton();
        filler4 = new Box.Filler(new Dimension(0, 25), new Dimension(0, 25), new Dimension(32767, 25));
        jLabel2 = new JLabel();
        assignActionToMacroButton = new JButton();
        removeActionFromMacroButton = new JButton();
        filler5 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(0, 32767));
        macroPanel = new JPanel();
        jPanel5 = new JPanel();
        addMacroButton = new JButton();
        filler9 = new Box.Filler(new Dimension(5, 0), new Dimension(5, 0), new Dimension(5, 32767));
        removeMacroButton = new JButton();
        filler10 = new Box.Filler(new Dimension(10, 0), new Dimension(10, 0), new Dimension(32767, 0));
        moveMacroUpButton = new JButton();
        filler11 = new Box.Filler(new Dimension(5, 0), new Dimension(5, 0), new Dimension(5, 32767));
        moveMacroDownButton = new JButton();
        rightPanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        macroActionTable = new JTable();
        jPanel3 = new JPanel();
        addActionButton = new JButton();
        filler7 = new Box.Filler(new Dimension(5, 0), new Dimension(5, 0), new Dimension(5, 32767));
        removeActionButton = new JButton();
        filler6 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        moveMacroActionUpButton = new JButton();
        filler8 = new Box.Filler(new Dimension(5, 0), new Dimension(5, 0), new Dimension(5, 32767));
        moveMacroActionDownButton = new JButton();

        // An 8 pixel empty border on the left, right and bottom, and none on top, around the whole
        // pane.
        setBorder(BorderFactory.createEmptyBorder(0, 8, 8, 8));
        setLayout(new BorderLayout());

        jPanel2.setLayout(new GridLayout(1, 0));

        jPanel4.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 3));

        jToolBar1.setRollover(true);

        saveButton.setIcon(new ImageIcon(getClass().getResource("/resources/disk.png"))); // NOI18N
        saveButton.setText("Save");
        saveButton.setEnabled(false);
        saveButton.setFocusable(false);
        saveButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        saveButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                saveButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(saveButton);

        saveAsButton.setIcon(new ImageIcon(getClass().getResource("/resources/disk_multiple.png"))); // NOI18N
        saveAsButton.setText("Save As...");
        saveAsButton.setFocusable(false);
        saveAsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        saveAsButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                saveAsButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(saveAsButton);

        publishButton.setIcon(new ImageIcon(getClass().getResource("/resources/application_go.png"))); // NOI18N
        publishButton.setText("Publish");
        publishButton.setFocusable(false);
        publishButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        publishButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                publishButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(publishButton);

        linkDevicesButton.setIcon(new ImageIcon(getClass().getResource("/resources/link.png"))); // NOI18N
        linkDevicesButton.setText("Link Devices File");
        linkDevicesButton.setFocusable(false);
        linkDevicesButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        linkDevicesButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                linkDevicesButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(linkDevicesButton);
        jToolBar1.add(filler1);

        // Replaced by the file path once a devices file has been linked.
        linkedDevicesFilePathLabel.setText("There is not a linked file");
        jToolBar1.add(linkedDevicesFilePathLabel);

        jPanel4.add(jToolBar1);

        jPanel2.add(jPanel4);

        add(jPanel2, BorderLayout.NORTH);

        // JSplitPane respects minimum sizes, so the divider cannot narrow the left side below 300
        // pixels and squeeze out the controls column.
        leftPanel.setMinimumSize(new Dimension(300, 0));
        leftPanel.setName(""); // NOI18N
        leftPanel.setLayout(new BorderLayout());

        controlsPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        // A single-column grid gives equal-height cells to filler2, jPanel1 and filler5, which
        // keeps the timing and assign buttons in the middle third of the column.
        controlsPanel.setLayout(new GridLayout(0, 1));
        controlsPanel.add(filler2);

        jPanel1.setLayout(new GridLayout(0, 1));

        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("Timing");
        jPanel1.add(jLabel1);

        addMinuteButton.setText("+ Min");
        addMinuteButton.setEnabled(false);
        addMinuteButton.setMargin(new Insets(2, 4, 3, 4));
        addMinuteButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                addMinuteButtonActionPerformed(evt);
            }
        });
        jPanel1.add(addMinuteButton);

        addSecondButton.setText("+ Sec");
        addSecondButton.setEnabled(false);
        addSecondButton.setMargin(new Insets(2, 4, 3, 4));
        addSecondButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                addSecondButtonActionPerformed(evt);
            }
        });
        jPanel1.add(addSecondButton);

        subtractSecondButton.setText("- Sec");
        subtractSecondButton.setEnabled(false);
        subtractSecondButton.setMargin(new Insets(2, 4, 3, 4));
        subtractSecondButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                subtractSecondButtonActionPerformed(evt);
            }
        });
        jPanel1.add(subtractSecondButton);

        subtractMinuteButton.setText("- Min");
        subtractMinuteButton.setEnabled(false);
        subtractMinuteButton.setMargin(new Insets(2, 4, 3, 4));
        subtractMinuteButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                subtractMinuteButtonActionPerformed(evt);
            }
        });
        jPanel1.add(subtractMinuteButton);
        jPanel1.add(filler4);

        jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel2.setText("Assign");
        jPanel1.add(jLabel2);

        assignActionToMacroButton.setIcon(new ImageIcon(getClass().getResource("/resources/arrow_left.png"))); // NOI18N
        assignActionToMacroButton.setEnabled(false);
        assignActionToMacroButton.setMargin(new Insets(2, 4, 3, 4));
        assignActionToMacroButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                assignActionToMacroButtonActionPerformed(evt);
            }
        });
        jPanel1.add(assignActionToMacroButton);

        removeActionFromMacroButton.setIcon(new ImageIcon(getClass().getResource("/resources/delete.png"))); // NOI18N
        removeActionFromMacroButton.setEnabled(false);
        removeActionFromMacroButton.setMargin(new Insets(2, 4, 3, 4));
        removeActionFromMacroButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                removeActionFromMacroButtonActionPerformed(evt);
            }
        });
        jPanel1.add(removeActionFromMacroButton);

        controlsPanel.add(jPanel1);
        controlsPanel.add(filler5);

        leftPanel.add(controlsPanel, BorderLayout.EAST);

        macroPanel.setLayout(new BorderLayout());

        jPanel5.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel5.setLayout(new BoxLayout(jPanel5, BoxLayout.LINE_AXIS));

        addMacroButton.setText("Add Macro");
        addMacroButton.setHorizontalTextPosition(SwingConstants.CENTER);
        addMacroButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        addMacroButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                addMacroButtonActionPerformed(evt);
            }
        });
        jPanel5.add(addMacroButton);
        jPanel5.add(filler9);

        removeMacroButton.setText("Remove Macro");
        removeMacroButton.setEnabled(false);
        removeMacroButton.setHorizontalTextPosition(SwingConstants.CENTER);
        removeMacroButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        removeMacroButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                removeMacroButtonActionPerformed(evt);
            }
        });
        jPanel5.add(removeMacroButton);
        jPanel5.add(filler10);

        moveMacroUpButton.setIcon(new ImageIcon(getClass().getResource("/resources/arrow_up.png"))); // NOI18N
        moveMacroUpButton.setEnabled(false);
        moveMacroUpButton.setMargin(new Insets(2, 4, 3, 4));
        moveMacroUpButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                moveMacroUpButtonActionPerformed(evt);
            }
        });
        jPanel5.add(moveMacroUpButton);
        jPanel5.add(filler11);

        moveMacroDownButton.setIcon(new ImageIcon(getClass().getResource("/resources/arrow_down.png"))); // NOI18N
        moveMacroDownButton.setEnabled(false);
        moveMacroDownButton.setMargin(new Insets(2, 4, 3, 4));
        moveMacroDownButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                moveMacroDownButtonActionPerformed(evt);
            }
        });
        jPanel5.add(moveMacroDownButton);

        macroPanel.add(jPanel5, BorderLayout.PAGE_END);

        leftPanel.add(macroPanel, BorderLayout.CENTER);

        jSplitPane1.setLeftComponent(leftPanel);

        rightPanel.setLayout(new BorderLayout());

        // A placeholder with four empty rows. The constructor replaces it with
        // _macroActionTableModel.
        macroActionTable.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null}, {null, null, null, null}, {null, null, null, null}, {null, null, null, null}},
                new String[]{"Title 1", "Title 2", "Title 3", "Title 4"}));
        // The move and remove handlers for actions act on getSelectedRow alone, which this setting
        // relies on.
        macroActionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(macroActionTable);

        rightPanel.add(jScrollPane1, BorderLayout.CENTER);

        jPanel3.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel3.setLayout(new BoxLayout(jPanel3, BoxLayout.LINE_AXIS));

        addActionButton.setText("Add Action");
        addActionButton.setHorizontalTextPosition(SwingConstants.CENTER);
        addActionButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        addActionButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                addActionButtonActionPerformed(evt);
            }
        });
        jPanel3.add(addActionButton);
        jPanel3.add(filler7);

        removeActionButton.setText("Remove Action");
        removeActionButton.setEnabled(false);
        removeActionButton.setHorizontalTextPosition(SwingConstants.CENTER);
        removeActionButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        removeActionButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                removeActionButtonActionPerformed(evt);
            }
        });
        jPanel3.add(removeActionButton);
        jPanel3.add(filler6);

        moveMacroActionUpButton.setIcon(new ImageIcon(getClass().getResource("/resources/arrow_up.png"))); // NOI18N
        moveMacroActionUpButton.setEnabled(false);
        moveMacroActionUpButton.setHorizontalTextPosition(SwingConstants.CENTER);
        moveMacroActionUpButton.setMargin(new Insets(2, 4, 3, 4));
        moveMacroActionUpButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        moveMacroActionUpButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                moveMacroActionUpButtonActionPerformed(evt);
            }
        });
        jPanel3.add(moveMacroActionUpButton);
        jPanel3.add(filler8);

        moveMacroActionDownButton.setIcon(new ImageIcon(getClass().getResource("/resources/arrow_down.png"))); // NOI18N
        moveMacroActionDownButton.setEnabled(false);
        moveMacroActionDownButton.setHorizontalTextPosition(SwingConstants.CENTER);
        moveMacroActionDownButton.setMargin(new Insets(2, 4, 3, 4));
        moveMacroActionDownButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        moveMacroActionDownButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                moveMacroActionDownButtonActionPerformed(evt);
            }
        });
        jPanel3.add(moveMacroActionDownButton);

        rightPanel.add(jPanel3, BorderLayout.PAGE_END);

        jSplitPane1.setRightComponent(rightPanel);

        add(jSplitPane1, BorderLayout.CENTER);
    }
    
    /**
     * Adds an empty macro under the first free default name. updateUI refreshes the tree table's
     * display after the insert.
     */
    private void addMacroButtonActionPerformed(ActionEvent evt)
    {
        // getMacroName always returns a name of the form "New Macro n".
        String newMacroName = getMacroName();
        if ("".equals(newMacroName))
        {
            return;
        }
        
        MacroNode newMacroNode = new MacroNode(newMacroName);
        addMacroNode(newMacroNode);
        _macroTreeTable.updateUI();
    }
    
    /**
     * Returns the first "New Macro n" with n counting from 1 that no existing macro uses, compared
     * case-insensitively. For example, if "New Macro 1" and "new macro 2" exist, it returns "New
     * Macro 3". The loop ends because the list of macros is finite.
     */
    private String getMacroName()
    {
        for (int index = 1; true; ++index)
        {
            String newMacroName = "New Macro " + index;
            boolean isUsed = false;
            for (MacroNode macroNode : _macroTreeTableModel.getMacroNodes())
            {
                if (macroNode.getName().equalsIgnoreCase(newMacroName))
                {
                    isUsed = true;
                    break;
                }
            }
            
            if (!isUsed)
            {
                return newMacroName;
            }
        }
    }
    
    /**
     * Saves to the bound file, or asks for a file through Save As when the pane has none.
     */
    private void saveButtonActionPerformed(ActionEvent evt)
    {
        boolean macroFileChanged = false;
        // Cleared first, so publishing sees false when this save fails or when the Save As dialog
        // is cancelled.
        _macroFileSaved = false;
        
        if (null != _macroFilePath)
        {
            try
            {
                File macroFile = new File(_macroFilePath);
                // The file is written first to a copy with the same name in the temp directory.
                // The real file is replaced only if the two contents differ.
                String tempMacroFilePath = String.format("%s/%s", SupporterMain.getTempDirectory(), macroFile.getName());
                saveMacroFile(tempMacroFilePath);
                
                // Comparing MD5 digests of the two files means an unchanged macro leaves the real
                // file untouched and shows no toast.
                String tempMd5 = FileUtils.getFileMd5(tempMacroFilePath);
                String loadedMacroFileMd5 = FileUtils.getFileMd5(_macroFilePath);
                if (!tempMd5.equalsIgnoreCase(loadedMacroFileMd5))
                {
                    // Copies the temp file over the bound file. The two 0 arguments are positions
                    // passed to FileUtils.copyfile.
                    FileUtils.copyfile(new File(tempMacroFilePath), 0, macroFile, 0);
                    macroFileChanged = true;
                }
                
                // Counts as saved even when nothing was copied, so publishing an unchanged file
                // still goes ahead.
                _macroFileSaved = true;
                // New snapshots make the current state the saved state, so Save stays off until
                // something differs again.
                refreshSavedSnapshots();
                saveButton.setEnabled(false);
            } catch (NoSuchAlgorithmException | IOException ex) {
                Logger.getLogger(DevicesPane.class.getName()).log(Level.SEVERE, null, ex);
                NotificationCollection.addError("Error saving macro file", ex);
            }
        } else {
            // Prompt for Macro File Path
            saveAsButtonActionPerformed(evt);
        }
        
        // Inform the user that the macro file was saved
        if (macroFileChanged)
        {
            // Shown only when the file's content actually changed.
            MessageToast messageToast = new MessageToast(getName() + " saved!");
            messageToast.setMessageType(MessageToast.SUCCESS_MESSAGE);
            ToastNotifications.getInstance().display(messageToast);
        }
    }
    
    /**
     * Lets the user choose a macro_*.csv target. On success the pane is bound to it, and listeners
     * are told about the new title.
     */
    private void saveAsButtonActionPerformed(ActionEvent evt)
    {
        // The suggested name is the bound file's name, else the name kept from a temp file, else
        // "macro_".
        String filePath = "macro_";
        if (null != _macroFilePath)
        {
            filePath = _macroFilePath;
        }
        else if (null != _macroFileName)
        {
            filePath = _macroFileName;
        }
        
        DescendingDateFileChooser fileChooser = new DescendingDateFileChooser();
        // The chooser opens in the cinema files folder, and only the name of the suggestion is
        // preselected.
        fileChooser.setCurrentDirectory(new File(Constants.CINEMA_FILES_FOLDER));
        fileChooser.setSelectedFile(new File(new File(filePath).getName()));
        // The chooser's first filter is removed and the macro filter below takes its place.
        fileChooser.removeChoosableFileFilter(fileChooser.getChoosableFileFilters()[0]);
        fileChooser.addChoosableFileFilter(
                new javax.swing.filechooser.FileFilter()
                {
                    @Override
                    public boolean accept(File file)
                    {
                        if (file.isDirectory())
                        {
                            return true;
                        }
                        
                        String name = file.getName();
                        // The list filter matches "macro_" case-sensitively, while the save check
                        // further down lowercases the name.
                        return ((file.getName().startsWith("macro_")) && name.endsWith(".csv"));
                    }
        
                    @Override
                    public String getDescription()
                    {
                        return "Macro Files";
                    }
                });
        
        if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            File file = fileChooser.getSelectedFile();
            // A missing ".csv" is added. For example, "macro_intro" becomes "macro_intro.csv",
            // while "intro" becomes "intro.csv" and then fails the name test below.
            if (!file.getName().toLowerCase().endsWith(".csv"))
            {
                file = new File(file.getPath() + ".csv");
            }
            
            if (file.getName().toLowerCase().startsWith("macro_") && file.getName().toLowerCase().endsWith(".csv"))
            {
                // saveMacroFile moves an existing file of that name to ".bak" before writing.
                _macroFileSaved = saveMacroFile(file.getPath());
                
                if (_macroFileSaved)
                {
                    // Rebinds the pane only after a successful write, so a failed write leaves the
                    // previous target in place.
                    String oldFilePath = _macroFilePath;
                    _macroFilePath = file.getPath();
                    refreshSavedSnapshots();
                    updateSaveButton();
                    
                    // Fires on the first save, where the old path is null, and whenever the target
                    // changes, so the code holding this pane can retitle it.
                    if ((null == oldFilePath) || !oldFilePath.equals(_macroFilePath))
                    {
                        super.firePropertyChange("title", oldFilePath, _macroFilePath);
                    }
                }
            } else {
                // Names not matching the macro_*.csv pattern are refused, and nothing is written.
                JOptionPane.showMessageDialog(null, "Invalid file name. Please follow the macro_*.csv file pattern");
            }
        }
        
    }
    
    /**
     * A direction of -1 moves the macro one place up.
     */
    private void moveMacroUpButtonActionPerformed(ActionEvent evt)
    {
        moveSelectedMacroNode(-1);
    }
    
    /**
     * A direction of +1 moves the macro one place down.
     */
    private void moveMacroDownButtonActionPerformed(ActionEvent evt)
    {
        moveSelectedMacroNode(1);
    }
    
    /**
     * Called only while a macro row is selected, since the move buttons are enabled only then. The
     * cast would fail on an action row. Expansion is read before the move and reapplied to the
     * moved macro's path, whose new row is then selected.
     */
    private void moveSelectedMacroNode(int direction)
    {
        int selectedIndex = _macroTreeTable.getSelectedRow();
        if (-1 != selectedIndex)
        {
            JTree tree = _macroTreeTable.getTree();
            TreePath treePath = tree.getPathForRow(selectedIndex);
            // Expansion is tied to rows, so it is read before the move, when the path still names
            // the macro's old row.
            boolean isExpanded = tree.isExpanded(treePath);
            Object node = treePath.getLastPathComponent();
            MacroNode macroNode = (MacroNode) node;
            _macroTreeTableModel.moveMacroNode(macroNode, direction);
            _macroTreeTable.repaint();
            
            if (isExpanded)
            {
                tree.expandPath(treePath);
            }

            // A TreePath holds node objects rather than row numbers, so the same path finds the
            // macro at its new row after the move.
            int newSelectedIndex = tree.getRowForPath(treePath);
            _macroTreeTable.setRowSelectionInterval(newSelectedIndex, newSelectedIndex);
        }
    }
    
    /**
     * Removes the whole macro after confirmation. The macro's actions stay in the right table.
     */
    private void removeMacroButtonActionPerformed(ActionEvent evt)
    {
        int selectedRow = _macroTreeTable.getSelectedRow();
        TreePath treePath = _macroTreeTable.getTree().getPathForRow(selectedRow);
        // The button is enabled only while a row is selected. An action row resolves to its parent
        // macro here, so removing while an action node is selected removes that whole macro.
        MacroNode selectedMacroNode = getSelectedMacroNode(treePath);
        
        int confirmation = JOptionPane.showConfirmDialog(null, 
                String.format("Are you sure you want to remove the '%s' macro?", selectedMacroNode.getName()), 
                "Are you sure?", 
                JOptionPane.YES_NO_OPTION);
        
        if (JOptionPane.YES_OPTION == confirmation) {
            _macroTreeTableModel.removeMacroNode(selectedMacroNode);
            _macroTreeTable.repaint();
        }
        
        // The selection is cleared whether or not the user confirmed, and the buttons are switched
        // off to match an empty selection.
        _macroTreeTable.getSelectionModel().clearSelection();
        removeMacroButton.setEnabled(false);
        assignActionToMacroButton.setEnabled(false);
    }
    
    private void moveMacroActionUpButtonActionPerformed(ActionEvent evt)
    {
        // The edit is cancelled rather than committed, so a value being typed is dropped instead
        // of being written while its row moves.
        if (macroActionTable.isEditing())
        {
            macroActionTable.getCellEditor().cancelCellEditing();
        }
        
        int selectedRow = macroActionTable.getSelectedRow();
        moveSelectedMacroActionNode(-1);
        // The button is enabled only when the selected row is above 0, so the new row is never
        // negative. For example, row 3 moves to row 2, which is then reselected.
        macroActionTable.setRowSelectionInterval(selectedRow - 1, selectedRow - 1);
    }
    
    private void moveMacroActionDownButtonActionPerformed(ActionEvent evt)
    {
        if (macroActionTable.isEditing())
        {
            macroActionTable.getCellEditor().cancelCellEditing();
        }
        
        int selectedRow = macroActionTable.getSelectedRow();
        moveSelectedMacroActionNode(1);
        // The button is enabled only when a row exists below, so the reselected row stays inside
        // the table.
        macroActionTable.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
    }

    /**
     * Moves the action by object rather than by row. saveMacroFile writes the columns in the order
     * of getMacroActions.
     */
    private void moveSelectedMacroActionNode(int direction)
    {
        int selectedIndex = macroActionTable.getSelectedRow();
        if (-1 != selectedIndex)
        {
            // The action object is read before the move, because the row index changes during it.
            MacroAction macroAction = _macroActionTableModel.getMacroActionAtRow(selectedIndex);
            _macroActionTableModel.moveMacroActionNode(macroAction, direction);
        }
    }
    
    /**
     * Shifts the selected action node's timing by the given number of seconds, re-sorts its macro
     * and restores the selection.
     */
    private void adjustTiming(int seconds)
    {
        // Uses the path cached by the tree selection listener. The timing buttons are enabled only
        // for action nodes, which the cast below relies on.
        TreePath treePath = _selectedTreePath;
        MacroActionNode macroActionNode = (MacroActionNode)_selectedTreePath.getLastPathComponent();
        // The subtract buttons are enabled only when enough time remains, so these buttons cannot
        // take a timing below zero. For example, 75 seconds minus a minute gives 15, after which
        // "- Min" is disabled.
        macroActionNode.setTiming(macroActionNode.getTimingSeconds() + seconds);
        MacroNode macroNode = getSelectedMacroNode(_selectedTreePath);
        // Sorting can change the node's place among its siblings, so the selection is set again by
        // path rather than by row.
        _macroTreeTableModel.sort(macroNode);
        _macroTreeTable.repaint();
        // Re-evaluates the subtract buttons for the new value.
        checkTimingForMacroActionNode(macroActionNode);
        // The parent macro is expanded again so the moved node stays visible before it is
        // selected.
        _macroTreeTable.getTree().expandPath(treePath.getParentPath());
        _macroTreeTable.setSelectionPath(treePath);
    }
    
    /**
     * +60 seconds.
     */
    private void addMinuteButtonActionPerformed(ActionEvent evt)
    {
        adjustTiming(60);
    }
    
    /**
     * +1 second.
     */
    private void addSecondButtonActionPerformed(ActionEvent evt)
    {
        adjustTiming(1);
    }
    
    /**
     * -1 second.
     */
    private void subtractSecondButtonActionPerformed(ActionEvent evt)
    {
        adjustTiming(-1);
    }

    /**
     * -60 seconds.
     */
    private void subtractMinuteButtonActionPerformed(ActionEvent evt)
    {
        adjustTiming(-60);
    }
    
    /**
     * Adds the selected action to the selected macro at 0 seconds. A macro never holds the same
     * action object twice, so a repeated assignment works on a copy.
     */
    private void assignActionToMacroButtonActionPerformed(ActionEvent evt)
    {
        try {
            int selectedMacroRow = _macroTreeTable.getSelectedRow();
            TreePath treePath = _macroTreeTable.getTree().getPathForRow(selectedMacroRow);
            // Works whether a macro row or one of its action rows is selected.
            MacroNode selectedMacroNode = getSelectedMacroNode(treePath);
            selectedMacroRow = _macroTreeTableModel.getRowForMacroNode(selectedMacroNode);

            int selectedActionRow = macroActionTable.getSelectedRow();
            MacroAction selectedMacroAction = _macroActionTableModel.getMacroActionAtRow(selectedActionRow);
            
            // If the action is already in this macro, assign a new copy of it instead
            for (MacroActionNode macroActionNode : selectedMacroNode.getMacroActionNodes()) {
                // When the macro already has a node for this action, the action is cloned and the
                // clone is added to the table as a new column. The new node points to the clone.
                // For example, assigning "Lights" twice to one macro gives two "Lights" columns.
                if (selectedMacroAction.equals(macroActionNode._macroAction)) {
                    MacroAction newMacroAction = macroActionNode._macroAction.clone();
                    _macroActionTableModel.addMacroAction(newMacroAction);
                    selectedMacroAction = newMacroAction;
                    break;
                }
            }
            
            // A new node starts at 0 seconds and gets the same listener as loaded nodes.
            MacroActionNode macroActionNode = new MacroActionNode(selectedMacroAction, 0);
            selectedMacroNode.addMacroAction(macroActionNode);
            addPropertyChangeListenerForMacroActionNode(macroActionNode);
            _macroTreeTableModel.sort(selectedMacroNode);

            int macroNodeRowIndex = _macroTreeTableModel.getRowForMacroNode(selectedMacroNode);
            int actionNodeIndex = selectedMacroNode.getMacroActionNodes().indexOf(macroActionNode);
            int macroActionNodeRowIndex = macroNodeRowIndex + actionNodeIndex;

            // The macro's node list was changed directly, so the model is told that the structure
            // changed.
            _macroTreeTableModel.structureChanged();
            
            // The path is fetched again after the structure change, and the macro is expanded and
            // reselected so the new node can be seen.
            treePath = _macroTreeTable.getTree().getPathForRow(selectedMacroRow);
            _macroTreeTable.getTree().expandPath(treePath);
            _macroTreeTable.repaint();
            _macroTreeTable.setSelectionPath(treePath);
        } catch (Exception ex) {
            // Any failure while assigning is reported rather than thrown out of the button
            // handler.
            NotificationCollection.addError("Error assigning action to macro", ex);
        }
    }
    
    /**
     * Offers the same local or remote choice as the link prompt shown at load.
     */
    private void linkDevicesButtonActionPerformed(ActionEvent evt)
    {
        linkDeviceFile();
    }
    
    /**
     * Rebuilds the known-device map from a devices CSV and reattaches a device to every action.
     */
    private void linkDeviceContents(String deviceFileContents)
    {
        String[] deviceFileLines = deviceFileContents.split("\n");
        // The map is cleared in place rather than replaced, because the action model and both cell
        // editors were built with this same map.
        _knownDevices.clear();
        // Internal devices are added first, so a row in the devices file cannot replace one of
        // them.
        loadInternalDevices();
        
        boolean readDevices = false;
        for (String line : deviceFileLines) {

            // Rows up to the "Device Name" header are skipped. Each later row is read as name,
            // type, IP address and port in columns 0 to 3. A row with fewer than four fields
            // throws, and the caller reports the error.
            String[] deviceLineParts = line.split(",");

            if (!readDevices) {
                if ("device name".equalsIgnoreCase(deviceLineParts[0])) {
                    readDevices = true;
                }
            } else {
                String deviceName = deviceLineParts[0].trim();
                String deviceType = deviceLineParts[1].trim();
                String deviceIpAddress = deviceLineParts[2].trim();
                String devicePort = deviceLineParts[3].trim();

                Device device = new Device(deviceName, deviceType, deviceIpAddress, devicePort);

                // Only the name and the type reach the map, and the first row for a name is the
                // one kept.
                if (!_knownDevices.containsKey(device.getName())) {
                    CinemaDevice cinemaDevice = CinemaDeviceFactory.getCinemaDevice(deviceType);
                    cinemaDevice.setName(device.getName());
                    _knownDevices.put(device.getName(), cinemaDevice);
                }
            }
        }
        
        for (MacroAction macroAction : _macroActionTableModel.getMacroActions()) {
            System.out.println("macroAction = " + macroAction);
            // Each action looks up its device by the stored device name. A name that is neither
            // internal nor listed in the file gives null.
            CinemaDevice cinemaDevice = _knownDevices.get(macroAction.getDeviceName());
            macroAction.setDevice(cinemaDevice);
        }
    }
    
    /**
     * Saves first and publishes only after a successful save.
     */
    private void publishButtonActionPerformed(ActionEvent evt)
    {
        // With no bound file, this opens Save As. Cancelling that dialog leaves _macroFileSaved
        // false and ends the publish.
        saveButtonActionPerformed(null);
        
        if (_macroFileSaved)
        {
            // Returns null when nothing is chosen, and nothing is published then.
            JniorInfo jniorInfo = getSelectedJnior();
            if (null != jniorInfo) {
                CinemaFilePublisher cinemaFilePublisher = new CinemaFilePublisher(jniorInfo, _macroFilePath, "/");
                cinemaFilePublisher.setTitle("Remote Macro Publisher");
                // The publisher's name filter takes names that start with "macro" and end in
                // ".csv", compared in lowercase.
                cinemaFilePublisher.setFilenameFilter((File dir, String name) -> {
                    name = name.toLowerCase();
                    return name.startsWith("macro") && name.endsWith(".csv");
                });
                // The progress toast is shown before the publisher is started.
                InProgressMessageToast inProgressMessageToast = new InProgressMessageToast(cinemaFilePublisher);
                ToastNotifications.getInstance().display(inProgressMessageToast);
                cinemaFilePublisher.start();
            }
        }
    }
    
    /**
     * Removes the selected action node from its macro only. The action stays in the right table
     * and in every other macro that uses it.
     */
    private void removeActionFromMacroButtonActionPerformed(ActionEvent evt)
    {
        TreePath treePath = _macroTreeTable.getSelectionPath();
        int selectedRow = _macroTreeTable.getSelectedRow();
        // The button is enabled only while an action node is selected, so the path is expected to
        // be non-null.
        if (treePath.getLastPathComponent() instanceof MacroActionNode)
        {
            MacroActionNode selectedMacroActionNode = (MacroActionNode)treePath.getLastPathComponent();
            System.out.println("selectedMacroActionNode = " + selectedMacroActionNode);
            MacroNode selectedMacroNode = (MacroNode)treePath.getParentPath().getLastPathComponent();
            // The node is removed from the macro's list directly, which is why structureChanged is
            // signalled next.
            selectedMacroNode.getMacroActionNodes().remove(selectedMacroActionNode);
            _macroTreeTableModel.structureChanged();
            _macroTreeTable.expandPath(treePath.getParentPath());
            // An action row always has its macro or a sibling above it, so the row above exists.
            // It is the previous action or, for the first action, the macro.
            _macroTreeTable.setRowSelectionInterval(selectedRow - 1, selectedRow - 1);
        }
    }
    
    /**
     * Appends an action with a placeholder name. It has no snapshot, so the next save check sees
     * one more action than snapshots and enables Save.
     */
    private void addActionButtonActionPerformed(ActionEvent evt)
    {
        MacroAction macroAction = new MacroAction("New Macro Action");
        _macroActionTableModel.addMacroAction(macroAction);
        addPropertyChangeListenerForMacroAction(macroAction);
    }
    
    /**
     * Removes the selected action from the table and from every macro, after confirmation.
     */
    private void removeActionButtonActionPerformed(ActionEvent evt)
    {
        int selectedRow = macroActionTable.getSelectedRow();
        if (-1 != selectedRow)
        {
            MacroAction selectedMacroAction = _macroActionTableModel.getMacroActionAtRow(selectedRow);
            
            int confirmation = JOptionPane.showConfirmDialog(null, 
                    String.format("Are you sure you want to remove the '%s' action?", selectedMacroAction.getName()), 
                    "Are you sure?", 
                    JOptionPane.YES_NO_OPTION);

            if (JOptionPane.YES_OPTION == confirmation)
            {
                // Every macro's node for this action is removed before the table column goes.
                _macroTreeTableModel.removeActionFromMacros(selectedMacroAction);
                _macroActionTableModel.removeMacroAction(selectedMacroAction);
            }
        }
    }
    
    /**
     * Returns the first unit chosen in the selection dialog, or null when none is chosen.
     */
    private JniorInfo getSelectedJnior()
    {
        JniorSelectionDialog jniorSelectionDialog = new JniorSelectionDialog(SupporterMain.getMainFrame(), true);
        jniorSelectionDialog.setVisible(true);
        if (0 < jniorSelectionDialog.getSelectedJniors().length) {
            return jniorSelectionDialog.getSelectedJniors()[0];
        }

        return null;
    }
    
    /**
     * Asks for a local devices_*.csv file. Returns null on cancel, or on an error, which is
     * reported.
     */
    private File promptForDevicesFile()
    {
        try
        {
            JFileChooser fileChooser = new JFileChooser();
            // The chooser's first filter is replaced by the devices filter added below.
            fileChooser.removeChoosableFileFilter(fileChooser.getChoosableFileFilters()[0]);
            fileChooser.setCurrentDirectory(new File(Constants.CINEMA_FILES_FOLDER));
            fileChooser.addChoosableFileFilter(
                new javax.swing.filechooser.FileFilter()
                {
                    @Override
                    public boolean accept(File file)
                    {
                        if (file.isDirectory())
                        {
                            return true;
                        }
                        
                        String name = file.getName();
                        // The list shows folders and files named devices_*.csv, compared
                        // case-sensitively.
                        return ((file.getName().startsWith("devices_")) && name.endsWith(".csv"));
                    }

                    @Override
                    public String getDescription()
                    {
                        return "Device Files";
                    }
                });

            int option = fileChooser.showOpenDialog(SupporterMain.getMainFrame());
            if (option != JFileChooser.APPROVE_OPTION)
            {
                return null;
            }
            
            return fileChooser.getSelectedFile();
        } catch (Exception ex) {
            NotificationCollection.addError("Error prompting for device file", ex);
            return null;
        }
    }
    
    /**
     * "- Sec" needs at least 1 second and "- Min" at least 60. For example, at 45 seconds only "-
     * Sec" is enabled.
     */
    private void checkTimingForMacroActionNode(MacroActionNode macroActionNode)
    {
        subtractSecondButton.setEnabled(macroActionNode.getTimingSeconds() >= 1);
        subtractMinuteButton.setEnabled(macroActionNode.getTimingSeconds() >= 60);
    }
    
    /**
     * Writes the models as CSV to filepath and returns whether the write succeeded. Any error is
     * reported, and false is returned.
     */
    private boolean saveMacroFile(String filepath)
    {
        File file = new File(filepath);
        // An existing file is first renamed to filepath plus ".bak", and an older backup of that
        // name is deleted first.
        if (file.exists())
        {
            File bakFile = new File(file.getPath() + ".bak");
            if (bakFile.exists())
            {
                boolean deleted = bakFile.delete();
            }
            
            boolean renamed = file.renameTo(bakFile);
            System.out.println("renamed = " + renamed);
        }
        
        try {            
            StringBuilder fileContentsBuilder = new StringBuilder();

            ArrayList<MacroAction> macroActionsList = _macroActionTableModel.getMacroActions();
            
            // The Revision, Date and Comment rows carry one comma per action and no values. The
            // loader skips them.
            StringBuilder sb = new StringBuilder("Revision");
            for (MacroAction macroAction : macroActionsList) {
                sb.append(",");
            }
            System.out.println(sb.toString());
            fileContentsBuilder.append(sb);
            fileContentsBuilder.append("\r\n");

            sb = new StringBuilder("Date");
            for (MacroAction macroAction : macroActionsList) {
                sb.append(",");
            }
            System.out.println(sb.toString());
            fileContentsBuilder.append(sb);
            fileContentsBuilder.append("\r\n");
            
            sb = new StringBuilder("Comment");
            for (MacroAction macroAction : macroActionsList) {
                sb.append(",");
            }
            System.out.println(sb.toString());
            fileContentsBuilder.append(sb);
            fileContentsBuilder.append("\r\n");

            // Determine maximum number of split name parts
            ArrayList<String[]> splitMacroActionNames = new ArrayList<>();
            // The name rows need as many lines as the longest name has parts when split on single
            // spaces.
            int maxMacroNameSplitLength = 0;
            for (MacroAction macroAction : macroActionsList ) {
                String[] splitMacroActionName = macroAction.getNameWithDeviceType().split(" ");
                splitMacroActionNames.add(splitMacroActionName);
                
                if (splitMacroActionName.length > maxMacroNameSplitLength) {
                    maxMacroNameSplitLength = splitMacroActionName.length;
                }
            }
            
            for (int i = 0; i < maxMacroNameSplitLength; ++i) {
                sb = new StringBuilder();
                // j counts down to 1, so the names are aligned at the bottom and the last part of
                // every name lands on the Description row. For example, "House Lights" and "Sound"
                // give max 2: the first row is ",House," and the second
                // "Description,Lights,Sound".
                int j = maxMacroNameSplitLength - i;

                if (1 == j) {
                    sb.append("Description");
                }
                
                for (String[] splitMacroActionName : splitMacroActionNames) {
                    sb.append(",");

                    // A name with fewer parts than j leaves this cell empty.
                    if (splitMacroActionName.length >= j) {
                        sb.append(splitMacroActionName[splitMacroActionName.length - j]);
                    }
                }
                
                System.out.println(sb.toString());
                fileContentsBuilder.append(sb);
                fileContentsBuilder.append("\r\n");
            }
            
            // One column per action, in table order, for the Device, Action and Data rows. These
            // are the columns the loader fills by index.
            sb = new StringBuilder("Device");
            for (MacroAction macroAction : macroActionsList) {
                sb.append(",");
                sb.append(macroAction.getDeviceName());
            }
            System.out.println(sb.toString());
            fileContentsBuilder.append(sb);
            fileContentsBuilder.append("\r\n");

            sb = new StringBuilder("Action");
            for (MacroAction macroAction : macroActionsList) {
                sb.append(",");
                sb.append(macroAction.getAction());
            }
            System.out.println(sb.toString());
            fileContentsBuilder.append(sb);
            fileContentsBuilder.append("\r\n");
            
            sb = new StringBuilder("Data");
            for (MacroAction macroAction : macroActionsList) {
                sb.append(",");
                sb.append(macroAction.getData());
            }
            System.out.println(sb.toString());
            fileContentsBuilder.append(sb);
            fileContentsBuilder.append("\r\n");
            
            // This header row switches the loader into macro mode. The rows after it are macros.
            sb = new StringBuilder("Macro Name");
            for (MacroAction macroAction : macroActionsList) {
                sb.append(",");
            }
            System.out.println(sb.toString());
            fileContentsBuilder.append(sb);
            fileContentsBuilder.append("\r\n");
            
            ArrayList<MacroNode> macroNodes = _macroTreeTableModel.getMacroNodes();
            for (MacroNode macroNode : macroNodes) {
                ArrayList<MacroActionNode> macroActionsForMacro = macroNode.getMacroActionNodes();
                sb = new StringBuilder(macroNode.getName());
                // Each macro row holds one cell per action column, and a cell has a timing only if
                // the macro has a node for that action.
                for (MacroAction macroAction : macroActionsList) {
                    sb.append(",");

                    int index = -1;
                    for (int i = 0; i < macroActionsForMacro.size(); ++i) {
                        // The match is by object identity, so a cloned action counts as its own
                        // column. For example, with columns A, B and C and nodes for B at 5 and C
                        // at 0, the row is "Intro,,5,0".
                        if (macroActionsForMacro.get(i).getMacroAction() == macroAction) {
                            index = i;
                            break;
                        }
                    }

                    if (-1 != index) {
                        sb.append(macroNode.getMacroActionNodes().get(index).getTimingSeconds());                        
                    }
                }
                
                System.out.println(sb.toString());
                fileContentsBuilder.append(sb);
                fileContentsBuilder.append("\r\n");
            }
            
            // Lines end in "\r\n". getBytes uses the platform's default charset.
            FileUtils.writeAllBytes(filepath, fileContentsBuilder.toString().getBytes());
            return true;
        } catch (Exception ex) {
            NotificationCollection.addError("Error saving macro file", ex);
            return false;
        }
    }
    
    /**
     * Column 3 gets the data renderer, which asks this callback for a tooltip by row index.
     */
    private void setDataColumnRenderer()
    {
        ActionDataCellRenderer actionDataCellRenderer = new ActionDataCellRenderer();
        macroActionTable.getColumnModel().getColumn(3).setCellRenderer(actionDataCellRenderer);
        actionDataCellRenderer.setGetTooltipListener((int rowIndex) -> {
            MacroAction macroAction = _macroActionTableModel.getMacroActionAtRow(rowIndex);
            CinemaDevice device = macroAction.getDevice();
            String action = macroAction.getAction();
            
            return "";
        });
    }
    
    /**
     * Returns null until the pane is bound to a real file by loading one or by Save As.
     */
    public String getMacroFilePath()
    {
        return _macroFilePath;
    }
    
    /**
     * Registers 45 built-in device names: DIN 1 to 12, ROUT 1 to 16, FPLED 1 to 12, then FPLED
     * ALL, FPSOUND, CINEMA_SERVER_CLIENT, PRESHOW_CLIENT and CINEMA_MANAGER.
     */
    private void loadInternalDevices()
    {
        // Add DIN
        for (int i = 0; i < 12; ++i)
        {
            // i + 1 makes the names start at 1, so the loop gives "DIN 1" through "DIN 12".
            String name = "DIN " + (i + 1);
            loadInternalDevice(name);
        }
        
        // Add ROUT
        for (int i = 0; i < 16; ++i)
        {
            String name = "ROUT " + (i + 1);
            loadInternalDevice(name);
        }
        
        // Add FPLED
        for (int i = 0; i < 12; ++i)
        {
            String name = "FPLED " + (i + 1);
            loadInternalDevice(name);
        }
        loadInternalDevice("FPLED ALL");
        
        // Add FPSOUND
        loadInternalDevice("FPSOUND");
        
        // Add CINEMA_SERVER_CLIENT
        loadInternalDevice("CINEMA_SERVER_CLIENT");
        
        // Add PRESHOW_CLIENT
        loadInternalDevice("PRESHOW_CLIENT");
        
        // Add CINEMA_MANAGER
        loadInternalDevice("CINEMA_MANAGER");
    }

    private void loadInternalDevice(String name)
    {
        // put replaces any entry already stored under the name. The stored value is what setName
        // returns.
        _knownDevices.put(name, CinemaDeviceFactory.getCinemaDevice(name).setName(name));
    }
    
    /**
     * Asks whether to link a local or a remote devices file. Closing the dialog or choosing "Not
     * Now" does nothing.
     */
    private void linkDeviceFile()
    {
        final String LOCAL_FILE_OPTION = "Local File";
        final String REMOTE_FILE_OPTION = "Remote File";
        final String NOT_NOW_OPTION = "Not Now";
        String[] options = {LOCAL_FILE_OPTION, REMOTE_FILE_OPTION, NOT_NOW_OPTION};

        // showOptionDialog returns the index of the chosen button: 0 for local, 1 for remote, 2
        // for "Not Now", or -1 when the dialog is closed.
        int result = JOptionPane.showOptionDialog(null, 
                "External device found.  Would you like to link a devices file?", 
                "External devices found", 
                JOptionPane.YES_NO_CANCEL_OPTION, 
                JOptionPane.QUESTION_MESSAGE, 
                null, 
                options, 
                options[2]);

        try {
            // YES_OPTION equals 0, the "Local File" button.
            if ((JOptionPane.YES_OPTION == result)) {
                File selectedDeviceFile = promptForDevicesFile();
                if (null != selectedDeviceFile) {
                    linkedDevicesFilePathLabel.setText(selectedDeviceFile.getPath());
                    String deviceFileContents = FileUtils.readAllText(selectedDeviceFile.getPath());
                    linkDeviceContents(deviceFileContents);
                    linkedDevicesFilePathLabel.setText(selectedDeviceFile.getPath());
                }
            } else if (1 == result) {
                // Index 1 is the "Remote File" button.
                JniorInfo[] selectedJniors = getSelectedJniors();
                if (null != selectedJniors && 0 < selectedJniors.length) {
                    for (JniorInfo jniorInfo : selectedJniors) {
                        // Each chosen unit gets its own opener and its own progress toast.
                        RemoteCinemaFileOpener remoteFileOpener = new RemoteCinemaFileOpener(jniorInfo);
                        remoteFileOpener.setTitle("Remote Devices File Opener");
                        InProgressMessageToast inProgressMessageToast = new InProgressMessageToast(remoteFileOpener);
                        ToastNotifications.getInstance().display(inProgressMessageToast);
                        // Only remote names starting with "devices" and ending in ".csv" pass this
                        // filter, compared in lowercase.
                        remoteFileOpener.setFilenameFilter((File dir, String name) -> {
                            name = name.toLowerCase();
                            return name.startsWith("devices") && name.endsWith(".csv");
                        });
                        
                        // Progress events can arrive many times. The file is read and linked only
                        // once the opener's result reports completion.
                        remoteFileOpener.addProgressUpdateListener(progressEvent -> {
                            if (remoteFileOpener.getResult().hasCompleted()) {
                                try {
                                    File localTempDeviceFile = remoteFileOpener.getLocalFile();
                                    // When the opener has no local file, nothing is linked, but
                                    // the finally block below still hides the toast.
                                    if (null == localTempDeviceFile) {
                                        return;
                                    }
                                    String localDeviceFileContents = FileUtils.readAllText(localTempDeviceFile.getPath());
                                    linkDeviceContents(localDeviceFileContents);
                                    linkedDevicesFilePathLabel.setText(localTempDeviceFile.getPath());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    NotificationCollection.addError("Error linking devices file", ex);
                                } finally {
                                    // Delay for half a second then hide
                                    ThreadUtils.sleep(500);
                                    ToastNotifications.getInstance().hide(inProgressMessageToast);
                                }
                            }
                        });
                        
                        // The listener and the toast are set up before start, so no progress event
                        // is missed.
                        remoteFileOpener.start();
                    }
                }
            }
        } catch (Exception ex) {
            // Reports failures from the local branch and from starting the remote openers.
            // Failures inside the progress listener are reported there.
            NotificationCollection.addError("Error linking devices file", ex);
        }
    }
    
    // Enables the save button when macros or actions differ from the snapshots taken when loaded or saved
    private void updateSaveButton()
    {
        // A pane with no bound file keeps Save off. Saving such a pane goes through Save As.
        if (null == _macroFilePath)
        {
            saveButton.setEnabled(false);
            return;
        }
        
        // Differing counts mean macros or actions were added or removed since the snapshots were
        // taken. The snapshot maps are rebuilt on each save.
        boolean saveNeeded = (_macroTreeTableModel.getMacroNodes().size() != _savedMacroHashMap.size()) ||
                (_macroActionTableModel.getSize() != _savedMacroActionHashMap.size());
        
        // Runs only when the counts match. A macro counts as changed if no snapshot is stored
        // under its current hashCode, or if equals against that snapshot fails.
        if (!saveNeeded)
        {
            for (int i = 0; i < _macroTreeTableModel.getMacroNodes().size(); ++i)
            {
                MacroNode macroNode = _macroTreeTableModel.getMacroNodes().get(i);
                // For example, with 3 macros and 3 snapshots, one macro whose hashCode is no
                // longer a key is enough to enable Save.
                if (_savedMacroHashMap.containsKey(macroNode.hashCode()))
                {
                    MacroNode savedMacroNode = _savedMacroHashMap.get(macroNode.hashCode());
                    if (!macroNode.equals(savedMacroNode))
                    {
                        saveNeeded = true;
                        break;
                    }
                } else {
                    saveNeeded = true;
                    break;
                }
            }
        }
        
        // Actions are checked the same way, in table order, and only if no macro differed.
        if (!saveNeeded)
        {
            for (int i = 0; i < _macroActionTableModel.getSize(); ++i)
            {
                MacroAction macroAction = _macroActionTableModel.getMacroActionAtRow(i);
                if (_savedMacroActionHashMap.containsKey(macroAction.hashCode()))
                {
                    MacroAction savedMacroAction = _savedMacroActionHashMap.get(macroAction.hashCode());
                    if (!macroAction.equals(savedMacroAction))
                    {
                        saveNeeded = true;
                        break;
                    }
                } else {
                    saveNeeded = true;
                    break;
                }
            }
        }
        
        // Disables Save again when every macro and action matches its snapshot. For example, this
        // happens after an edit is undone by hand.
        saveButton.setEnabled(saveNeeded);
    }
    
    /**
     * Replaces both snapshot maps with clones of the current macros and actions. It is called only
     * after a successful write.
     */
    private void refreshSavedSnapshots()
    {
        // Clearing first drops snapshots of macros that no longer exist, so the counts compared in
        // updateSaveButton match again.
        _savedMacroHashMap.clear();
        for (MacroNode macroNode : _macroTreeTableModel.getMacroNodes())
        {
            _savedMacroHashMap.put(macroNode.hashCode(), macroNode.clone());
        }
        
        _savedMacroActionHashMap.clear();
        for (MacroAction macroAction : _macroActionTableModel.getMacroActions())
        {
            _savedMacroActionHashMap.put(macroAction.hashCode(), macroAction.clone());
        }
    }
    
    /**
     * Widgets created in initComponents and not assigned anywhere else.
     */
    private JButton addActionButton;
    private JButton addMacroButton;
    private JButton addMinuteButton;
    private JButton addSecondButton;
    private JButton assignActionToMacroButton;
    private JPanel controlsPanel;
    private Box.Filler filler1;
    private Box.Filler filler10;
    private Box.Filler filler11;
    private Box.Filler filler2;
    private Box.Filler filler4;
    private Box.Filler filler5;
    private Box.Filler filler6;
    private Box.Filler filler7;
    private Box.Filler filler8;
    private Box.Filler filler9;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JScrollPane jScrollPane1;
    private JSplitPane jSplitPane1;
    private JToolBar jToolBar1;
    private JPanel leftPanel;
    private JButton linkDevicesButton;
    private JLabel linkedDevicesFilePathLabel;
    private JTable macroActionTable;
    private JPanel macroPanel;
    private JButton moveMacroActionDownButton;
    private JButton moveMacroActionUpButton;
    private JButton moveMacroDownButton;
    private JButton moveMacroUpButton;
    private JButton publishButton;
    private JButton removeActionButton;
    private JButton removeActionFromMacroButton;
    private JButton removeMacroButton;
    private JPanel rightPanel;
    private JButton saveAsButton;
    private JButton saveButton;
    private JButton subtractMinuteButton;
    private JButton subtractSecondButton;
    // End of variables declaration  
    
    
    private final MacroTreeTableModel _macroTreeTableModel = new MacroTreeTableModel("Macros");
    /**
     * Assigned once in the constructor, after loadMacroFile has filled the model it wraps.
     */
    private final JTreeTable _macroTreeTable;
    /**
     * A LinkedHashMap keeps insertion order: internal devices first, then devices found in the
     * file or the linked devices file. The action model and both device cell editors are built
     * over this same map.
     */
    private final LinkedHashMap<String, CinemaDevice> _knownDevices = new LinkedHashMap<>();
    
    /**
     * Stays null for a new file or one opened from the temp directory, and Save then goes through
     * Save As.
     */
    private String _macroFilePath;
    
    /**
     * Set only when a file from the temp directory was loaded, and used by getName and as the
     * suggested Save As name.
     */
    private String _macroFileName;
    
    /**
     * Set by loadMacroFile and read once in the constructor to decide whether to offer linking a
     * devices file.
     */
    private boolean _isExternalDeviceFound = false;
    
    /**
     * Field initializers run in source order, so _knownDevices above already exists when it is
     * passed here. Moving that declaration below this line would pass null.
     */
    private final MacroActionModel _macroActionTableModel = new MacroActionModel(_knownDevices);
    
    private final DeviceCellEditor _externalDeviceCellEditor = new DeviceCellEditor(_knownDevices);
    
    /**
     * Built over the same action model and device map that the table uses.
     */
    private final DeviceActionCellEditor _deviceActionCellEditor = new DeviceActionCellEditor(_macroActionTableModel, _knownDevices);
    
    private final DataCellEditor _dataColumnCellEditor = new DataCellEditor();
    
    /**
     * The result of the last save attempt, read by publishButtonActionPerformed right after it
     * calls save.
     */
    private boolean _macroFileSaved = false;

    /**
     * Set by the tree selection listener and read by adjustTiming, so the timing buttons act on
     * the last selected path.
     */
    private TreePath _selectedTreePath = null;

    /**
     * Snapshots keyed by hashCode, filled at load and whenever a macro is added, and rebuilt on
     * save. Compared by updateSaveButton.
     */
    private final HashMap<Integer, MacroNode> _savedMacroHashMap = new HashMap<>();
    
    /**
     * Snapshots of the actions keyed by hashCode, filled at load and rebuilt on save. New actions
     * get none until the next save.
     */
    private final HashMap<Integer, MacroAction> _savedMacroActionHashMap = new HashMap<>();
}
