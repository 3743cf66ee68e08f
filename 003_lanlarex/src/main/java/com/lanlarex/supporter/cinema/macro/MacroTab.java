/*
 * Shows one local macro file as an editable tab, with a table of the file's actions on the right,
 * a tree table of macros on the left and a toolbar along the top. The constructor builds the
 * generated layout, swaps in the real models, and installs a drop target so actions dragged out of
 * the table are assigned to the macro under the pointer. The tree model and the actions table
 * model are the shared state. The add and delete buttons change their lists and then fire the
 * matching model events so the views redraw, and deleting an action also removes it from the
 * macros through the tree model. Close takes the tab out of the application's main tab pane, and
 * the first time the tab is shown it warns that it is still in progress.
 */
package com.lanlarex.supporter.cinema.macro;

import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.ui.jtreetable.JTreeTable;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;

import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Panel placed in the main tab pane; all of its widgets are created by initComponents, so every
 * constructor step after that call may rely on them existing.
 */
public class MacroTab extends javax.swing.JPanel {

	/* Class Fields */
	private final LocalMacroFile _macroFile;
	/**
	 * Tree model over the macros of the file; the drop handler, the macro buttons and action
	 * deletion all change the tree through it, so the tree table is told of each change.
	 */
	private final MacroTreeModel _macroTreeModel;
	/**
	 * Model behind the actions table, built on the file's action list; table rows are indexes into
	 * its getMacroActions list, which the add and delete handlers change directly before firing
	 * events.
	 */
	private final ActionsTableModel _macroActionsTableModel;
	/**
	 * Tree table that replaces the plain tree in the left scroll pane and receives dropped
	 * actions.
	 */
	private final JTreeTable _treeTable;
	/**
	 * Set the first time the tab is shown, so the in-progress warning appears only once per tab
	 * instance.
	 */
	private boolean _warningShown = false;

	/**
	 * Creates new form MacroTab
	 */
	public MacroTab(LocalMacroFile macroFile) {
		// Must run first: it creates macroActionsTable, jTree1, jScrollPane3 and the buttons that
		// the rest of the constructor configures.
		initComponents();
		// The listener only acts later, when the panel is shown, and it reads only _warningShown,
		// which already holds its initial value, so registering it before the fields below are set
		// is fine.
		addVisibilityHandler();

		_macroFile = macroFile;
		// The table model is built from the file's action list; the add and delete handlers reach
		// the model's list through its getMacroActions method.
		_macroActionsTableModel = new ActionsTableModel(_macroFile.getMacroActions());

		// Replaces the four-column placeholder model set by initComponents, so the column count
		// now comes from the actions model.
		macroActionsTable.setModel(_macroActionsTableModel);
		macroActionsTable.setRowHeight(20);
		macroActionsTable.setShowVerticalLines(false);
		macroActionsTable.setShowHorizontalLines(false);

		/* Set the preferred column widths */
		TableColumnModel columnModel = macroActionsTable.getColumnModel();
		// Each column takes its preferred width from the model, so the model decides both how many
		// columns there are and how wide each starts.
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			int width = _macroActionsTableModel.getColumnWidth(i);
			columnModel.getColumn(i).setPreferredWidth(width);
		}

		/* Disable auto-resize */
		macroActionsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		/* Enable drag */
		macroActionsTable.setDragEnabled(true);
		// The transfer handler supplies the data when selected rows are dragged; the drop target
		// installed below expects that data to be a list of actions.
		macroActionsTable.setTransferHandler(new ActionTransferHandler());

		/* Allow multi-select */
		macroActionsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		/* Create the macro tree */
		_macroTreeModel = new MacroTreeModel(_macroFile);
		// Notifies the plain tree's own model that the first child of its root changed; that tree
		// is then taken out of the scroll pane when the tree table is set as its view.
		DefaultTreeModel dtm = (DefaultTreeModel) jTree1.getModel();
		dtm.nodeChanged((TreeNode) dtm.getChild(dtm.getRoot(), 0));

		/* Create the macro tree table */
		_treeTable = new JTreeTable(_macroTreeModel);
		// With auto-resize off the columns keep the preferred widths set below, and the scroll
		// pane scrolls sideways when they exceed its width.
		_treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		/* Set the preferred column widths */
		columnModel = _treeTable.getColumnModel();
		// Sets widths for columns 0 to 2, so the macro tree model must offer at least three
		// columns.
		columnModel.getColumn(0).setPreferredWidth(225);
		columnModel.getColumn(1).setPreferredWidth(75);
		columnModel.getColumn(2).setPreferredWidth(175);

		// Shows the tree table in the left scroll pane in place of the plain tree.
		jScrollPane3.setViewportView(_treeTable);

		// Sets the drop mode; the custom DropTarget installed next takes over handling of drops on
		// the tree table itself.
		_treeTable.setDropMode(DropMode.ON_OR_INSERT);
		_treeTable.setDropTarget(new DropTarget() {

			private TreePath _lastPath = null;

			@Override
			public synchronized void drop(DropTargetDropEvent evt) {
				// Records whether acceptDrop was called, because after acceptance a failed drop
				// must be closed with dropComplete(false), while rejectDrop is only allowed before
				// acceptance.
				boolean accepted = false;
				try {
					/* Get the row that had the drop */
					Point point = evt.getLocation();
					// Row under the pointer, printed for tracing only; the target macro is found
					// from the closest tree path instead.
					int rowAtPoint = _treeTable.rowAtPoint(point);
					System.out.println("rowAtPoint = " + rowAtPoint);

					/* Get the relevant macro */
					TreePath treePath = _treeTable.getClosestPathForLocation(point.x, point.y);
					// The last element of the closest path is the node nearest the drop point,
					// which may be a macro or one of its actions.
					TreeNode treeNode = (TreeNode) treePath.getLastPathComponent();
					// A drop on an action row is sent to that action's macro: both the path and
					// the node move up one level, so the path expanded at the end is the macro's.
					if (treeNode instanceof MacroActionTreeNode) {
						treePath = treePath.getParentPath();
						treeNode = treeNode.getParent();
					}

					/* Validate the macro */
					if (treeNode instanceof MacroTreeNode) {
						// Only a macro node accepts the drop, and it accepts it as a copy, so the
						// dragged actions stay in the table.
						MacroTreeNode macroTreeNode = (MacroTreeNode) treeNode;
						Macro macro = macroTreeNode.getMacro();

						/* Accept the drop */
						evt.acceptDrop(DnDConstants.ACTION_COPY);
						accepted = true;

						/* Get the transfer */
						Transferable transferable = evt.getTransferable();
						// Reads the data in the first flavor the drag offers and treats it as a
						// list of actions.
						DataFlavor df = evt.getCurrentDataFlavors()[0];
						ArrayList<Action> actions = (ArrayList) transferable.getTransferData(df);

						/* Assign all the actions to the macro */
						for (Action action : actions) {

							// Each dropped action is wrapped in a new MacroAction for this macro,
							// assigned to the macro, and given its own child node in the tree.
							MacroAction macroAction = new MacroAction(macro, action, 0);
							System.out.println("macroAction = " + macroAction);

							macro.assignAction(macroAction);

							macroTreeNode.add(new MacroActionTreeNode(macroAction));
							// The node was appended, so its index is the new child count minus
							// one; for a macro that had two actions, the third lands at index 2
							// and that index is reported to the model.
							_macroTreeModel.nodesWereInserted(treeNode, new int[]{macroTreeNode.getChildCount() - 1});
						}

						/* Make sure we see the changes */
						_treeTable.expandPath(treePath);
						_treeTable.repaint();
						// Tells the drag source the transfer succeeded; this point is only reached
						// after acceptDrop.
						evt.dropComplete(true);
					}
				}
				catch (Exception ex) {
					// Any failure is printed and the drop is reported as failed or rejected.
					// Actions assigned before it stay assigned, and the tree keeps the nodes
					// already added.
					ex.printStackTrace();
					if (accepted) {
						evt.dropComplete(false);
					} else {
						evt.rejectDrop();
					}
				}
			}
		});
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jSplitPane1 = new javax.swing.JSplitPane();
        jPanel3 = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        macroActionsTable = new javax.swing.JTable();
        jPanel5 = new javax.swing.JPanel();
        jToolBar4 = new javax.swing.JToolBar();
        addActionButton = new javax.swing.JButton();
        deleteActionButton = new javax.swing.JButton();
        macroPanel = new javax.swing.JPanel();
        jScrollPane3 = new javax.swing.JScrollPane();
        jTree1 = new javax.swing.JTree();
        jPanel4 = new javax.swing.JPanel();
        jToolBar2 = new javax.swing.JToolBar();
        addMacroButton = new javax.swing.JButton();
        deleteMacroButton = new javax.swing.JButton();
        jToolBar3 = new javax.swing.JToolBar();
        addMinuteButton = new javax.swing.JButton();
        addSecondButton = new javax.swing.JButton();
        subSecondButton = new javax.swing.JButton();
        subMinuteButton = new javax.swing.JButton();
        jPanel6 = new javax.swing.JPanel();
        subMinuteButton3 = new javax.swing.JButton();
        jPanel7 = new javax.swing.JPanel();
        subMinuteButton1 = new javax.swing.JButton();
        subMinuteButton2 = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        jToolBar1 = new javax.swing.JToolBar();
        saveToolbarButton = new javax.swing.JButton();
        saveAsToolbarButton = new javax.swing.JButton();
        closeToolbarButton = new javax.swing.JButton();
        publishMacroFileButton = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        linkDevicesFileButton = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());

        // Places the divider 700 pixels from the left edge, which is the width the macro side gets
        // at start.
        jSplitPane1.setDividerLocation(700);

        jPanel3.setLayout(new java.awt.BorderLayout());

        // Placeholder model with four empty rows; the constructor replaces it with the actions
        // model.
        macroActionsTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null}
                },
                new String [] {
                    "Title 1", "Title 2", "Title 3", "Title 4"
                }
            ));
        jScrollPane2.setViewportView(macroActionsTable);

        jPanel3.add(jScrollPane2, java.awt.BorderLayout.CENTER);

        jPanel5.setLayout(new java.awt.BorderLayout());

        jToolBar4.setFloatable(false);
        jToolBar4.setRollover(true);

        addActionButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/add.png"))); // NOI18N
        addActionButton.setText("Add Action");
        addActionButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        addActionButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        addActionButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        addActionButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addActionButtonActionPerformed(evt);
            }
        });
        jToolBar4.add(addActionButton);

        deleteActionButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/delete.png"))); // NOI18N
        deleteActionButton.setText("Delete Action");
        deleteActionButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        deleteActionButton.setFocusable(false);
        deleteActionButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        deleteActionButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        deleteActionButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteActionButtonActionPerformed(evt);
            }
        });
        jToolBar4.add(deleteActionButton);

        jPanel5.add(jToolBar4, java.awt.BorderLayout.WEST);

        jPanel3.add(jPanel5, java.awt.BorderLayout.SOUTH);

        // The actions table and its toolbar form the right side of the split.
        jSplitPane1.setRightComponent(jPanel3);

        macroPanel.setLayout(new java.awt.BorderLayout());

        // Root hidden with handles shown, so the root's children appear as the first visible
        // level.
        jTree1.setRootVisible(false);
        jTree1.setShowsRootHandles(true);
        jScrollPane3.setViewportView(jTree1);

        macroPanel.add(jScrollPane3, java.awt.BorderLayout.CENTER);

        jPanel4.setLayout(new java.awt.BorderLayout());

        jToolBar2.setFloatable(false);
        jToolBar2.setRollover(true);

        addMacroButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/add.png"))); // NOI18N
        addMacroButton.setText("Add Macro");
        addMacroButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        addMacroButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        addMacroButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        addMacroButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addMacroButtonActionPerformed(evt);
            }
        });
        jToolBar2.add(addMacroButton);

        deleteMacroButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/delete.png"))); // NOI18N
        deleteMacroButton.setText("Delete Macro");
        deleteMacroButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        deleteMacroButton.setFocusable(false);
        deleteMacroButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        deleteMacroButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        deleteMacroButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteMacroButtonActionPerformed(evt);
            }
        });
        jToolBar2.add(deleteMacroButton);

        jPanel4.add(jToolBar2, java.awt.BorderLayout.WEST);

        macroPanel.add(jPanel4, java.awt.BorderLayout.SOUTH);

        jToolBar3.setFloatable(false);
        // Vertical toolbar holding the time, Assign and Up/Dn buttons along the east edge of the
        // macro side.
        jToolBar3.setOrientation(javax.swing.SwingConstants.VERTICAL);
        jToolBar3.setRollover(true);

        addMinuteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/time_add.png"))); // NOI18N
        addMinuteButton.setText("+ Min");
        addMinuteButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        addMinuteButton.setFocusable(false);
        addMinuteButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        addMinuteButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar3.add(addMinuteButton);

        addSecondButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/time_add.png"))); // NOI18N
        addSecondButton.setText("+ Sec");
        addSecondButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        addSecondButton.setFocusable(false);
        addSecondButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        addSecondButton.setPreferredSize(new java.awt.Dimension(40, 43));
        addSecondButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar3.add(addSecondButton);

        subSecondButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/time_delete.png"))); // NOI18N
        subSecondButton.setText("- Sec");
        subSecondButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        subSecondButton.setFocusable(false);
        subSecondButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        subSecondButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar3.add(subSecondButton);

        subMinuteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/time_delete.png"))); // NOI18N
        subMinuteButton.setText("- Min");
        subMinuteButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        subMinuteButton.setFocusable(false);
        subMinuteButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        subMinuteButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar3.add(subMinuteButton);

        // Empty panels of fixed preferred size act as spacers between the button groups in the
        // vertical toolbar.
        jPanel6.setPreferredSize(new java.awt.Dimension(10, 40));
        jToolBar3.add(jPanel6);

        subMinuteButton3.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/arrow_left.png"))); // NOI18N
        subMinuteButton3.setText("Assign");
        subMinuteButton3.setFocusable(false);
        subMinuteButton3.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        subMinuteButton3.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar3.add(subMinuteButton3);

        jPanel7.setPreferredSize(new java.awt.Dimension(10, 40));
        jToolBar3.add(jPanel7);

        subMinuteButton1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/arrow_up.png"))); // NOI18N
        subMinuteButton1.setText("Up");
        subMinuteButton1.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        subMinuteButton1.setFocusable(false);
        subMinuteButton1.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        subMinuteButton1.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar3.add(subMinuteButton1);

        subMinuteButton2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/arrow_down.png"))); // NOI18N
        subMinuteButton2.setText("Dn");
        subMinuteButton2.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        subMinuteButton2.setFocusable(false);
        subMinuteButton2.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        subMinuteButton2.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar3.add(subMinuteButton2);

        macroPanel.add(jToolBar3, java.awt.BorderLayout.EAST);

        // The macro tree and its toolbars form the left side of the split.
        jSplitPane1.setLeftComponent(macroPanel);

        add(jSplitPane1, java.awt.BorderLayout.CENTER);

        // The top toolbar row is left-aligned in a flow layout and added at the page start of the
        // tab.
        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jToolBar1.setBorder(null);
        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        saveToolbarButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/disk.png"))); // NOI18N
        saveToolbarButton.setText("Save");
        saveToolbarButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        saveToolbarButton.setFocusable(false);
        saveToolbarButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar1.add(saveToolbarButton);

        saveAsToolbarButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/disk_multiple.png"))); // NOI18N
        saveAsToolbarButton.setText("Save As");
        saveAsToolbarButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        saveAsToolbarButton.setFocusable(false);
        saveAsToolbarButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar1.add(saveAsToolbarButton);

        closeToolbarButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/cancel.png"))); // NOI18N
        closeToolbarButton.setText("Close");
        closeToolbarButton.setToolTipText("Close");
        closeToolbarButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        closeToolbarButton.setFocusable(false);
        closeToolbarButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        closeToolbarButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeToolbarButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(closeToolbarButton);

        publishMacroFileButton.setForeground(new java.awt.Color(0, 0, 255));
        publishMacroFileButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/control_play_blue.png"))); // NOI18N
        publishMacroFileButton.setText("Publish");
        publishMacroFileButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        publishMacroFileButton.setFocusable(false);
        publishMacroFileButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar1.add(publishMacroFileButton);

        // Fixed-size empty panel separating Publish from Link Devices File in the top toolbar.
        jPanel2.setMinimumSize(new java.awt.Dimension(40, 10));
        jPanel2.setPreferredSize(new java.awt.Dimension(40, 10));
        jToolBar1.add(jPanel2);

        linkDevicesFileButton.setForeground(new java.awt.Color(0, 0, 255));
        linkDevicesFileButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/control_play_blue.png"))); // NOI18N
        linkDevicesFileButton.setText("Link Devices File");
        linkDevicesFileButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        linkDevicesFileButton.setFocusable(false);
        jToolBar1.add(linkDevicesFileButton);

        jPanel1.add(jToolBar1);

        add(jPanel1, java.awt.BorderLayout.PAGE_START);
    }// </editor-fold>//GEN-END:initComponents

	/**
	 * Removes this panel from the shared main tab pane, which closes the tab.
	 */
	private void closeToolbarButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_closeToolbarButtonActionPerformed

		/* Grab the main tab pane */
		JTabbedPane mainTabPane = SupporterMain.getTabPane();

		/* Remove this tab */
		mainTabPane.remove(this);
	}//GEN-LAST:event_closeToolbarButtonActionPerformed

	/**
	 * Each click adds a macro with the same fixed name, so several macros may share it; the tree
	 * model inserts it and notifies the tree table.
	 */
	private void addMacroButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addMacroButtonActionPerformed

		/* Create a new macro */
		Macro newMacro = new Macro("New Macro 1");

		/* Add the macro to the model */
		_macroTreeModel.addMacro(newMacro);
	}//GEN-LAST:event_addMacroButtonActionPerformed

	/**
	 * Maps the selected row back to its tree node by probing the top-left corner of its first
	 * cell, the same closest-path lookup the drop target uses. With no selection the row is -1 and
	 * nothing happens; if the row holds an action rather than a macro, nothing is removed.
	 */
	private void deleteMacroButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_deleteMacroButtonActionPerformed

		/* Find the macro of the selected row, as a drop finds it */
		int row = _treeTable.getSelectedRow();
		if (-1 != row) {
			Rectangle rowRectangle = _treeTable.getCellRect(row, 0, true);
			Object node = _treeTable.getClosestPathForLocation(rowRectangle.x, rowRectangle.y).getLastPathComponent();

			/* Remove the macro from the model */
			if (node instanceof MacroTreeNode) {
				_macroTreeModel.removeMacro((MacroTreeNode) node);
			}
		}
	}//GEN-LAST:event_deleteMacroButtonActionPerformed

	/**
	 * Appends an action whose constructor argument is its index in the list; with three actions,
	 * the new one gets 3, lands in row 3, and rows 3 to 3 are reported as inserted.
	 */
	private void addActionButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addActionButtonActionPerformed

		/* Create a new action at the end of the actions */
		ArrayList<Action> actions = _macroActionsTableModel.getMacroActions();
		Action newAction = new Action(actions.size());
		newAction.appendName("New Action");
		actions.add(newAction);
		_macroActionsTableModel.fireTableRowsInserted(actions.size() - 1, actions.size() - 1);
	}//GEN-LAST:event_addActionButtonActionPerformed

	private void deleteActionButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_deleteActionButtonActionPerformed

		/* Remove the selected actions, last first, and take them out of the macros */
		int[] rows = macroActionsTable.getSelectedRows();
		// Removes the selected rows from the highest index down, so each removal leaves the
		// indexes still to be removed unchanged: for rows 1 and 3, row 3 goes first, whereas
		// removing row 1 first would shift the old row 3 to 2. Each removed action is also passed
		// to the tree model so the macros drop it.
		for (int i = rows.length - 1; 0 <= i; i--) {
			_macroTreeModel.removeAction(_macroActionsTableModel.getMacroActions().remove(rows[i]));
		}
		// One full data-changed event follows all removals; with no selection the loop is skipped
		// and only this event fires.
		_macroActionsTableModel.fireTableDataChanged();
	}//GEN-LAST:event_deleteActionButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton addActionButton;
    private JButton addMacroButton;
    private JButton addMinuteButton;
    private JButton addSecondButton;
    private JButton closeToolbarButton;
    private JButton deleteActionButton;
    private JButton deleteMacroButton;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JSplitPane jSplitPane1;
    private JToolBar jToolBar1;
    private JToolBar jToolBar2;
    private JToolBar jToolBar3;
    private JToolBar jToolBar4;
    private JTree jTree1;
    private JButton linkDevicesFileButton;
    /**
     * Actions table: the drag source for assigning actions and the target of the add and delete
     * action buttons.
     */
    private JTable macroActionsTable;
    private JPanel macroPanel;
    private JButton publishMacroFileButton;
    private JButton saveAsToolbarButton;
    private JButton saveToolbarButton;
    private JButton subMinuteButton;
    private JButton subMinuteButton1;
    private JButton subMinuteButton2;
    private JButton subMinuteButton3;
    private JButton subSecondButton;
	// End of variables declaration//GEN-END:variables

	private void addVisibilityHandler() {
		// componentShown fires each time the panel becomes visible, such as when its tab is
		// selected, so the flag stops repeat warnings.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				/* Warn once that this tab is unfinished */
				if (!_warningShown) {
					// Set before the modal dialog opens, so the flag is already true while the
					// dialog blocks.
					_warningShown = true;
					JOptionPane.showMessageDialog(MacroTab.this, "This TAB is in progress.  It may not function yet.  Please check back for updates", "This TAB is in progress", JOptionPane.WARNING_MESSAGE);
				}
			}
		});
	}
}
