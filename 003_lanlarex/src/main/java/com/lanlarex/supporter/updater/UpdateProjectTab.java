/*
 * Shows one update project as a panel: a checkbox tree of the project's steps on the left, and on
 * the right a tab pane that gets one JniorUpdateTab for each target unit it is published to.
 * Publishing clones the checked steps into a new tab at index 0, starts that tab's executor, and
 * records the executor in _publishedExecutors and _jniorUpdateInProgressCollection, so the same
 * unit is skipped by later publishes while it runs. A listener on the shared
 * UpdateProgressCollection clears those records when an executor stops and refreshes the toolbar.
 * Toolbar buttons and a tab-pane popup menu offer close, edit, publish, abort-all and
 * clear-completed actions, each reading state from the tabs currently present.
 */
package com.lanlarex.supporter.updater;

import com.lanlarex.janoslib.net.beacon.JniorInfo;
import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.supporter.Constants;
import com.lanlarex.supporter.NotificationCollection;
import com.lanlarex.supporter.RollingLog;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.snapshot.DefaultMutableTreeNode2;
import com.lanlarex.supporter.ui.ActionableTabComponent;
import com.lanlarex.supporter.ui.CheckBoxNodeData;
import com.lanlarex.supporter.ui.CheckBoxNodeEditor;
import com.lanlarex.supporter.ui.CheckBoxNodeRenderer;
import com.lanlarex.supporter.ui.PercentageTabbedPaneUI;
import com.lanlarex.supporter.ui.TreeNodesChangedListener;
import com.lanlarex.supporter.ui.dialogs.JniorSelectionDialog;
import com.lanlarex.supporter.updater.steps.ProjectStep;
import com.lanlarex.supporter.updater.steps.ProjectStepFactory;
import com.lanlarex.supporter.updater.steps.UnknownStepException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class UpdateProjectTab extends javax.swing.JPanel implements UpdateProjectListener {

    /**
     * Logger obtained from RollingLog under the name "UpdateTab"; used for load, publish and close
     * messages.
     */
    public static final Logger LOGGER = RollingLog.getLogger("UpdateTab");
    /**
     * Project whose steps fill the tree; not final because showEditProjectDialog replaces it when
     * the editor returns OK.
     */
    private UpdateProjectFile _updateProjectFile;
    /**
     * Menu items are made in the constructor before createTabbedPanePopupMenu attaches their
     * listeners; their enabled state is recomputed each time the popup opens.
     */
    private final JMenuItem _abortMenuItem;
    private final JMenuItem _removeTabMenuItem;
    private final JMenuItem _removeAllCompletedTabsMenuItem;
    /**
     * Tracks which units have a publish from this panel under way; the publish button skips units
     * found here, and entries are removed when the executor stops or its tab is cleared.
     */
    private final JniorUpdateInProgressCollection _jniorUpdateInProgressCollection;
    /**
     * Executors started from this panel. Because UpdateProgressCollection is one shared instance,
     * the progress listener uses removal from this list to act only on executors published here;
     * wrapping with synchronizedList makes each add and remove synchronized.
     */
    private final java.util.List<UpdateProjectExecutor> _publishedExecutors = java.util.Collections.synchronizedList(new ArrayList<>());
    public static final String UPDATE_PROJECTS_DIRECTORY;

    static {
        // Subfolder under Constants.SUPPORTER_DIRECTORY; it is not read anywhere in this class.
        UPDATE_PROJECTS_DIRECTORY = Constants.SUPPORTER_DIRECTORY + "Update Projects/";
    }

    /**
     * Creates new form UpdateProjectTab
     */
    public UpdateProjectTab(UpdateProjectFile updateProjectFile) {
        // The menu items are final, so they are assigned here, before createTabbedPanePopupMenu
        // adds listeners to them.
        _abortMenuItem = new JMenuItem("Abort");
        _removeTabMenuItem = new JMenuItem("Remove Tab");
        _removeAllCompletedTabsMenuItem = new JMenuItem("Remove All Completed Tabs");

        _jniorUpdateInProgressCollection = new JniorUpdateInProgressCollection();

        // Must run first: it creates updatesTabPane, jTree1 and the toolbar buttons that every
        // following line uses.
        initComponents();
        addTabChangeListener();

        JPopupMenu tabbedPanePopupMenu = createTabbedPanePopupMenu();
        updatesTabPane.setComponentPopupMenu(tabbedPanePopupMenu);

        // Replaces the look-and-feel UI of the tab pane with PercentageTabbedPaneUI.
        updatesTabPane.setUI(new PercentageTabbedPaneUI());
        
        //load initial tree
        _updateProjectFile = updateProjectFile;

        // _updateProjectFile has to be set before loadSteps, which reads its steps.
        LOGGER.info("Loading " + _updateProjectFile.getFilePath());
        DefaultMutableTreeNode root = loadSteps();

        DefaultTreeModel treeModel = new DefaultTreeModel(root);

        // The checkbox listener is attached to the model, not the tree, so it is added after the
        // model is installed; showEditProjectDialog repeats both steps when it swaps the model.
        jTree1.setModel(treeModel);
        addTreeNodeCheckBoxListener();
        
        CheckBoxNodeRenderer renderer = new CheckBoxNodeRenderer();
        jTree1.setCellRenderer(renderer);

        // The editor together with setEditable lets the user toggle the checkboxes that the
        // renderer draws.
        CheckBoxNodeEditor editor = new CheckBoxNodeEditor(jTree1);
        jTree1.setCellEditor(editor);
        jTree1.setEditable(true);

        addPopupMenu();
        
        // With the listener added in initComponents and the one from addTabChangeListener, each
        // tab selection change now runs three listeners.
        updatesTabPane.addChangeListener(e -> {
            //update Menu Status(es)
            updateMenuStatus();
        });
        
        addProgressCollectionListener();
    }

    private void addProgressCollectionListener() {
        // On each change from the shared progress collection, the toolbar is refreshed, then the
        // event source is treated as an UpdateProjectExecutor. Any exception, including a cast
        // failure when the source is some other type, is reported through NotificationCollection
        // instead of propagating.
        UpdateProgressCollection.getInstance().addChangeListener(e -> {
            updateMenuStatus();
            
            try {
                UpdateProjectExecutor updateProjectExecutor = (UpdateProjectExecutor)e.getSource();

                //if the update is no longer in progress remove it from the InProgress collection
                if(!updateProjectExecutor.getResult().isInProgress() && _publishedExecutors.remove(updateProjectExecutor)) {
                    JniorInfo jniorInfo = updateProjectExecutor.getJniorInfo();
                    if(_jniorUpdateInProgressCollection.isJniorInProgress(jniorInfo)) {
                        _jniorUpdateInProgressCollection.removeUpdate(jniorInfo);
                    }
                }
            } catch(Exception ex) {
                NotificationCollection.addError("Error removing completed jnior update from the inprogress collection", ex);
            }
        });
    }

    public UpdateProjectFile getUpdateProjectFile() {
        return _updateProjectFile;
    }

    private void addTabChangeListener() {
        // Enables the abort button from the selected tab's running state; the cast assumes every
        // tab component is a JniorUpdateTab, and null means no tab is selected, for example after
        // the last one is removed.
        updatesTabPane.addChangeListener(e -> {
            JniorUpdateTab jniorUpdateTab = (JniorUpdateTab) updatesTabPane.getSelectedComponent();
            if (null != jniorUpdateTab) {
                abortToolbarButton.setEnabled(jniorUpdateTab.isRunning());
            }
        });
    }

    /**
     * Wraps the step in CheckBoxNodeData with the given checked state and appends it as the last
     * child, so tree order matches call order; publish later walks the children in that same
     * order.
     */
    private static DefaultMutableTreeNode add(DefaultMutableTreeNode parent, ProjectStep projectStep, boolean checked) {
        CheckBoxNodeData data = new CheckBoxNodeData(projectStep, checked);

        DefaultMutableTreeNode node = new DefaultMutableTreeNode2(data);
        parent.add(node);

        return node;
    }

    /**
     * This is called when the jnior update fails due to a login failure
     */
    @Override
    public void loginFailed() {
        // Shows a confirm dialog, then throws UnsupportedOperationException back to the caller
        // that reported the failure.
        JOptionPane.showConfirmDialog(this, "Login Failed", "Login Failed", JOptionPane.OK_OPTION);
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Per-step results are not used here; toolbar and tracking updates come from the
     * UpdateProgressCollection listener instead.
     */
    @Override
    public void updateProjectStepResult(ProjectStep projectStep, boolean result, int completeCount, int totalCount) {
    }

    @Override
    public void updateProjectResult(UpdateProjectExecutor updateProjectExecutor, boolean result) {
    }

    private JPopupMenu createTabbedPanePopupMenu() {
        System.out.println(String.format("%s create popup menu", this.getClass().getName()));

        // The enabled state of the items is not kept in sync continuously; it is computed in
        // popupMenuWillBecomeVisible, so it reflects the tab selected at the moment the menu
        // opens.
        JPopupMenu popupMenu = new JPopupMenu();

        // Gives the popup a minimum width of 200 pixels; the height of 1 does not constrain it.
        popupMenu.setMinimumSize(new Dimension(200, 1));

        popupMenu.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Inside the anonymous listener, this.getClass() names the listener class, not
                // UpdateProjectTab.
                System.out.println(String.format("%s popup will become visible", this.getClass().getName()));

                Component selectedTabComponent = updatesTabPane.getSelectedComponent();
                JniorUpdateTab selectedJniorUpdateTab = null;
                if (null != selectedTabComponent) {
                    selectedJniorUpdateTab = (JniorUpdateTab) selectedTabComponent;
                }
                // Example: with no tab selected, both items are disabled; with a running tab,
                // abort is enabled and remove is disabled; with a finished tab it is the reverse.
                // The remove-all-completed item is not touched here.
                boolean abortAllowed = (null != selectedJniorUpdateTab) ? selectedJniorUpdateTab.isRunning() : false;
                _abortMenuItem.setEnabled(abortAllowed);

                boolean removeTabAllowed = (null != selectedJniorUpdateTab) ? !selectedJniorUpdateTab.isRunning() : false;
                _removeTabMenuItem.setEnabled(removeTabAllowed);
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });

        _abortMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // This aborts every tab after confirmation, not only the selected one.
                abortAllUpdates();
            }
        });
        popupMenu.add(_abortMenuItem);

        _removeTabMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                Component selectedTabComponent = updatesTabPane.getSelectedComponent();
                updatesTabPane.remove(selectedTabComponent);
            }
        });
        popupMenu.add(_removeTabMenuItem);

        _removeAllCompletedTabsMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                removeCompletedUpdates();
            }
        });
        popupMenu.add(_removeAllCompletedTabsMenuItem);

        return popupMenu;
    }

    private void removeCompletedUpdates() {
        // Removes each non-running JniorUpdateTab. After a removal the later tabs shift down one,
        // so i is stepped back. Example: [A done, B done, C running]: A is removed at 0, B is now
        // at 0 and is removed, and C stays at 0.
        for (int i = 0; i < updatesTabPane.getTabCount(); i++) {
            Component updateTabComponent = updatesTabPane.getComponentAt(i);
            if (updateTabComponent instanceof JniorUpdateTab) {
                JniorUpdateTab jniorUpdateTab = (JniorUpdateTab) updateTabComponent;
                if (!jniorUpdateTab.isRunning()) {
                    updatesTabPane.remove(jniorUpdateTab);
                    i--;
                }
            }
        }
    }

    private void abortAllUpdates() {
        int result = JOptionPane.showConfirmDialog(SupporterMain.getMainFrame(), "Are you sure you want to abort the update?");
        // Only an explicit Yes goes on to abort every tab. Any other answer stops the abort.
        if (JOptionPane.YES_OPTION != result) {
            return;
        }

        // abort is called on every tab in index order, whether it is running or not; the cast
        // assumes all components are JniorUpdateTabs.
        for (int i = 0; i < updatesTabPane.getTabCount(); i++) {
            JniorUpdateTab jniorUpdateTab = (JniorUpdateTab) updatesTabPane.getComponentAt(i);
            if (null != jniorUpdateTab) {
                jniorUpdateTab.abort();
            }
        }
    }

    private void updateMenuStatus() {
        // Close is allowed only when no tab is running; the loop below ORs the state of all tabs.
        closeToolbarButton.setEnabled(!isUpdateInProgress());

        boolean isRunning = false;
        boolean hasCompleted = false;
        // Example: tabs [running, complete] give isRunning true and hasCompleted true, so publish
        // is disabled, abort is enabled and clear-completed is enabled. With no tabs, all three
        // flags stay false.
        for (int i = 0; i < updatesTabPane.getTabCount(); i++) {
            JniorUpdateTab jniorUpdateTab = (JniorUpdateTab) updatesTabPane.getComponentAt(i);
            if (null != jniorUpdateTab) {
                isRunning |= jniorUpdateTab.isRunning();
                hasCompleted |= jniorUpdateTab.isComplete();
            }
        }

        System.out.println("updateMenuStatus()");

        publishToolbarButton.setEnabled(!isRunning);
        abortToolbarButton.setEnabled(isRunning);

        clearCompletedButton.setEnabled(hasCompleted);
    }

    public boolean isUpdateInProgress() {
        boolean running = false;
        JniorUpdateTab jniorUpdateTab;
        // The !running test ends the loop at the first running tab. This walks the container's
        // children with getComponentCount/getComponent rather than the tab count, and returns
        // false when there are none.
        for (int i = 0; !running && i < updatesTabPane.getComponentCount(); i++) {
            jniorUpdateTab = (JniorUpdateTab) updatesTabPane.getComponent(i);

            running |= jniorUpdateTab.isRunning();
        }

        return running;
    }

    public void closeTab() {
        // Uses a Yes/No dialog; closing happens by removing the project from OpenedUpdateProjects
        // rather than by removing this panel directly.
        int result = JOptionPane.showConfirmDialog(
                SupporterMain.getMainFrame(),
                "Are you sure you want to close the " + _updateProjectFile.getTitle() + " update?",
                "Are you sure?",
                JOptionPane.YES_NO_OPTION
        );

        if (JOptionPane.YES_OPTION != result) {
            return;
        }
        
        LOGGER.info(String.format("Close %s", _updateProjectFile.getFilePath()));

        OpenedUpdateProjects.getInstance().remove(_updateProjectFile);
    }

    public void publish(JniorInfo targetJniorInfo) throws IOException {
        LOGGER.info(String.format("publishing %s update to %s", _updateProjectFile.getTitle(), targetJniorInfo.IpAddress));

        ArrayList<ProjectStep> selectedSteps = new ArrayList<>();

        //get list of steps from the tree
        DefaultTreeModel model = (DefaultTreeModel) jTree1.getModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

        // Only direct children of the root are visited, which matches the single level that
        // loadSteps builds. Example: steps 1–4 with 2 and 4 checked give a list of two clones, in
        // tree order.
        for (int i = 0; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) root.getChildAt(i);
            Object childNodeUserObject = childNode.getUserObject();

            if (childNodeUserObject instanceof CheckBoxNodeData) {
                CheckBoxNodeData checkBoxNodeData = (CheckBoxNodeData) childNodeUserObject;
                boolean isChecked = checkBoxNodeData.isChecked();
                if (isChecked) {
                    try {
                        ProjectStep projectStep = (ProjectStep) checkBoxNodeData.getObject();
                        //clone the project step so the working steps are independant of those opened in the GUI
                        ProjectStep clonedProjectStep = ProjectStepFactory.getProjectStep(projectStep.getXmlElement());

                        // isChecked is always true on this branch, so every clone is marked
                        // checked on load.
                        clonedProjectStep.setCheckedOnLoad(isChecked);
                        clonedProjectStep.setUpdateProject(_updateProjectFile);

                        selectedSteps.add(clonedProjectStep);
                    } catch (UnknownStepException ex) {
                        LOGGER.severe(ExceptionUtils.getStackTrace(ex));
                    }
                }
            }
        }

        JniorUpdateTab jniorUpdateTab = new JniorUpdateTab(_updateProjectFile, targetJniorInfo, selectedSteps);
        // This panel becomes the tab's listener, so loginFailed and the result callbacks arrive
        // here.
        jniorUpdateTab.setListener(this);

        String title = targetJniorInfo.IpAddress;
        // Inserting at index 0 puts the newest publish at the top of the tab list.
        updatesTabPane.insertTab(title, null, jniorUpdateTab, "Updating " + targetJniorInfo.IpAddress, 0);
        updatesTabPane.setSelectedComponent(jniorUpdateTab);

        ActionableTabComponent closeTabComponent = new ActionableTabComponent(updatesTabPane);

        // The index is looked up at click time because tabs shift as others are removed. A tab
        // that is not running is removed without a prompt; a running one needs an explicit Yes to
        // the Yes/No/Cancel dialog.
        closeTabComponent.addActionListener(e -> {
            Object o = e.getSource();
            int index = updatesTabPane.indexOfTabComponent((Component) o);

            boolean isRunning = false;
            Object updateTabComponent = updatesTabPane.getComponentAt(index);
            if (updateTabComponent instanceof JniorUpdateTab) {
                JniorUpdateTab jniorUpdateTab1 = (JniorUpdateTab) updateTabComponent;
                
                isRunning = jniorUpdateTab1.isRunning();
                if (isRunning) {
                    JniorInfo jniorInfo = jniorUpdateTab1.getJniorInfo();
                    int result = JOptionPane.showConfirmDialog(
                            SupporterMain.getMainFrame(), "Are you sure you want to abort the update for " + jniorInfo.toString());
                    // Only an explicit Yes aborts the update and removes the tab. Any other
                    // answer from the Yes/No/Cancel dialog keeps it.
                    if (JOptionPane.YES_OPTION != result) {
                        return;
                    }

                    jniorUpdateTab.abort();
                }
            }

            updatesTabPane.remove(index);
        });

        // The new tab was inserted at 0 and indexOfTab returns the first tab with that title, so
        // this finds the new tab even when an older tab for the same address remains.
        int index = updatesTabPane.indexOfTab(title);
        updatesTabPane.setTabComponentAt(index, closeTabComponent);

        // The executor is started only after the tab and its close control exist; it is then
        // recorded in both trackers so later publishes skip this unit.
        UpdateProjectExecutor updateProjectExecutor = jniorUpdateTab.publish();
        _publishedExecutors.add(updateProjectExecutor);
        
        //track the jnior being updated so it is not updated again while in progress
        _jniorUpdateInProgressCollection.startUpdate(targetJniorInfo, updateProjectExecutor);

        // Refreshes the toolbar from the new tab's state.
        updateMenuStatus();
    }

    public int getUpdatesInProgressCount() {
        // Counts the units published from this panel whose entries have not yet been removed from
        // the in-progress collection.
        return _jniorUpdateInProgressCollection.getInProgressCount();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jButton1 = new javax.swing.JButton();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanel2 = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jToolBar1 = new javax.swing.JToolBar();
        closeToolbarButton = new javax.swing.JButton();
        editToolbarButton = new javax.swing.JButton();
        publishToolbarButton = new javax.swing.JButton();
        abortToolbarButton = new javax.swing.JButton();
        clearCompletedButton = new javax.swing.JButton();
        jSplitPane1 = new javax.swing.JSplitPane();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTree1 = new javax.swing.JTree();
        updatesTabPane = new javax.swing.JTabbedPane();

        jButton1.setText("jButton1");

        // Generated layout: the toolbar goes in the north of jPanel2, and the tree/tab split pane
        // fills the center.
        setLayout(new java.awt.BorderLayout());

        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel1.setLayout(new java.awt.BorderLayout());

        jToolBar1.setBorder(null);
        jToolBar1.setRollover(true);

        closeToolbarButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/cancel.png"))); // NOI18N
        closeToolbarButton.setText("Close");
        closeToolbarButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        closeToolbarButton.setFocusable(false);
        closeToolbarButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        closeToolbarButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeToolbarButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(closeToolbarButton);

        editToolbarButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/cog.png"))); // NOI18N
        editToolbarButton.setText("Edit");
        editToolbarButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        editToolbarButton.setFocusable(false);
        editToolbarButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        editToolbarButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editToolbarButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(editToolbarButton);

        publishToolbarButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/control_play_blue.png"))); // NOI18N
        publishToolbarButton.setText("Publish");
        publishToolbarButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        publishToolbarButton.setFocusable(false);
        publishToolbarButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        publishToolbarButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                publishToolbarButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(publishToolbarButton);

        abortToolbarButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/stop.png"))); // NOI18N
        abortToolbarButton.setText("Abort All");
        abortToolbarButton.setToolTipText("Close");
        abortToolbarButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        // Abort starts disabled until updateMenuStatus or the tab listener finds a running tab.
        abortToolbarButton.setEnabled(false);
        abortToolbarButton.setFocusable(false);
        abortToolbarButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        abortToolbarButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                abortToolbarButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(abortToolbarButton);

        clearCompletedButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/table_delete.png"))); // NOI18N
        clearCompletedButton.setText("Clear Completed");
        // Starts disabled until updateMenuStatus finds a complete tab.
        clearCompletedButton.setEnabled(false);
        clearCompletedButton.setFocusable(false);
        clearCompletedButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        clearCompletedButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearCompletedButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(clearCompletedButton);

        jPanel1.add(jToolBar1, java.awt.BorderLayout.CENTER);

        jPanel2.add(jPanel1, java.awt.BorderLayout.NORTH);

        // Puts the divider 300 pixels from the left, which is the tree's initial width.
        jSplitPane1.setDividerLocation(300);
        jSplitPane1.setMinimumSize(new java.awt.Dimension(300, 25));
        jSplitPane1.setPreferredSize(new java.awt.Dimension(300, 25));

        jScrollPane2.setViewportView(jTree1);

        jSplitPane1.setLeftComponent(jScrollPane2);

        // Tabs are placed on the right edge, so the per-unit address labels stack vertically.
        updatesTabPane.setTabPlacement(javax.swing.JTabbedPane.RIGHT);
        updatesTabPane.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                updatesTabPaneStateChanged(evt);
            }
        });
        jSplitPane1.setRightComponent(updatesTabPane);

        jPanel2.add(jSplitPane1, java.awt.BorderLayout.CENTER);

        add(jPanel2, java.awt.BorderLayout.CENTER);
    }// </editor-fold>                        

    private void closeToolbarButtonActionPerformed(java.awt.event.ActionEvent evt) {                                                   
        closeTab();
    }                                                  

    private void abortToolbarButtonActionPerformed(java.awt.event.ActionEvent evt) {                                                   
        abortAllUpdates();
    }                                                  

    private void publishToolbarButtonActionPerformed(java.awt.event.ActionEvent evt) {                                                     
        // Selection and publishing are queued on the event dispatch thread, so the tab pane and
        // the in-progress collection are only touched there. publish is called for each unit in
        // turn.
        SwingUtilities.invokeLater(()-> {
            // The dialog is modal (true), so setVisible blocks until it closes and the selection
            // is read afterwards.
            JniorSelectionDialog dlg = new JniorSelectionDialog(SupporterMain.getMainFrame(), true);
            dlg.setMinimumSize(new Dimension(800, 600));
            dlg.setVisible(true);

            JniorInfo[] selectedJniors = dlg.getSelectedJniors();
            LOGGER.info(String.format("%d jniors selected", selectedJniors.length));

            for (JniorInfo selectedRemoteJniorInfo : selectedJniors) {
                try {
                    //if the jnior update is already in progress skip this jnior
                    if(_jniorUpdateInProgressCollection.isJniorInProgress(selectedRemoteJniorInfo))
                    {
                        continue;
                    }
                    
                    publish(selectedRemoteJniorInfo);

                } catch (IOException ex) {
                    // An IOException for one unit is logged, and the loop goes on with the
                    // remaining units.
                    Logger.getLogger(UpdateProjectTab.class.getName()).severe(ex.getMessage());
                }
            }
        });
    }                                                    

    private void editToolbarButtonActionPerformed(java.awt.event.ActionEvent evt) {                                                  
        showEditProjectDialog();
    }                                                 

    private void updatesTabPaneStateChanged(javax.swing.event.ChangeEvent evt) {                                            
        int selectedTabIndex = updatesTabPane.getSelectedIndex();
        System.out.println("Tab: " + selectedTabIndex);
    }                                           

    private void clearCompletedButtonActionPerformed(java.awt.event.ActionEvent evt) {                                                     
        // Removes each tab whose executor finished or was aborted, together with its unit's
        // in-progress entry and its executor in the shared progress collection; i is stepped back
        // after each removal because the later tabs shift down.
        for (int i = 0; i < updatesTabPane.getTabCount(); i++) {
            JniorUpdateTab jniorUpdateTab = (JniorUpdateTab) updatesTabPane.getComponentAt(i);
            UpdateProjectExecutor updateProjectExecutor = jniorUpdateTab.getUpdateProjectExecutor();
            
            if(updateProjectExecutor.getResult().hasCompleted() || updateProjectExecutor.getResult().wasAborted()) {
                _jniorUpdateInProgressCollection.removeUpdate(jniorUpdateTab.getJniorInfo());
                updatesTabPane.remove(jniorUpdateTab);
                UpdateProgressCollection.getInstance().remove(updateProjectExecutor);
                i--;
            }

        }

        // Stays disabled until updateMenuStatus next finds a complete tab.
        clearCompletedButton.setEnabled(false);
    }                                                    

    public void showEditProjectDialog() {
        try {
            // Modal editor; on OK the project is rebuilt from the editor's file and loaded again.
            // Check states reset to each step's isCheckedOnLoad, and a fresh model needs the
            // checkbox listener again.
            UpdateProjectEditorDialog updateProjectEditorDialog = new UpdateProjectEditorDialog(SupporterMain.getMainFrame(), true);

            updateProjectEditorDialog.setUpdateProject(_updateProjectFile);

            int result = updateProjectEditorDialog.showEditorDialog();
            if (result == JOptionPane.OK_OPTION) {
                _updateProjectFile = new UpdateProjectFile(updateProjectEditorDialog.getFile());
                _updateProjectFile.load();

                DefaultMutableTreeNode root = loadSteps();
                DefaultTreeModel treeModel = new DefaultTreeModel(root);
                jTree1.setModel(treeModel);
                addTreeNodeCheckBoxListener();

                // Assumes this panel sits in a JTabbedPane and is its selected tab, since the
                // title of the selected index is renamed.
                JTabbedPane tabbedPane = (JTabbedPane) this.getParent();
                int index = tabbedPane.getSelectedIndex();
                tabbedPane.setTitleAt(index, _updateProjectFile.getTitle());
            }

        } catch (IOException ex) {
            // On IOException the error is logged; if it happens before setModel, the old tree
            // stays in place.
            ex.printStackTrace();
            Logger.getLogger(UpdateProjectTab.class.getName()).severe(ex.getMessage());
        }
    }

    private void addPopupMenu() {
        // UpdateProjectPopupMenu receives this panel; no reference to it is kept here.
        new UpdateProjectPopupMenu(this);
    }

    private DefaultMutableTreeNode loadSteps() {
        // The root holds a label string, not a ProjectStep, and starts checked; each step becomes
        // one child, in file order.
        CheckBoxNodeData data = new CheckBoxNodeData("Project Steps", true);
        DefaultMutableTreeNode root = new DefaultMutableTreeNode2(data);

        ArrayList<ProjectStep> projectStepArrayList = _updateProjectFile.getSteps();

        for (ProjectStep projectStep : projectStepArrayList) {
            LOGGER.info("Add " + projectStep.toString());

            add(root, projectStep, projectStep.isCheckedOnLoad());
        }
        return root;
    }

    private void addTreeNodeCheckBoxListener() {
        DefaultTreeModel treeModel = (DefaultTreeModel) jTree1.getModel();

        // A nodesChanged event with null children refers to the root itself, so toggling the root
        // copies its checked state to every direct child, checking or clearing all steps. Events
        // for child nodes carry child indices and are ignored.
        treeModel.addTreeModelListener(new TreeNodesChangedListener() {

            @Override
            public void treeNodesChanged(TreeModelEvent e) {
                if (null == e.getChildren()) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) treeModel.getRoot();
                    
                    CheckBoxNodeData nodeUserObject = (CheckBoxNodeData)node.getUserObject();
                    
                    for (int i = 0; i < node.getChildCount(); i++) {

                        DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(i);
                        
                        Object childNodeUserObject = childNode.getUserObject();
                        
                        if(childNodeUserObject instanceof CheckBoxNodeData) {
                            CheckBoxNodeData projectStepNodeData = (CheckBoxNodeData)childNodeUserObject;
                            
                            projectStepNodeData.setChecked(nodeUserObject.isChecked());
                        }
                    }
                }
            }
        });
    }

    // Variables declaration - do not modify                     
    private javax.swing.JButton abortToolbarButton;
    private javax.swing.JButton clearCompletedButton;
    private javax.swing.JButton closeToolbarButton;
    private javax.swing.JButton editToolbarButton;
    private javax.swing.JButton jButton1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JToolBar jToolBar1;
    /**
     * Step tree; its root's children hold CheckBoxNodeData wrapping ProjectSteps, which publish
     * reads.
     */
    private javax.swing.JTree jTree1;
    private javax.swing.JButton publishToolbarButton;
    /**
     * Holds one JniorUpdateTab per publish; most methods here cast its components to
     * JniorUpdateTab.
     */
    private javax.swing.JTabbedPane updatesTabPane;
    // End of variables declaration                   
 
}
