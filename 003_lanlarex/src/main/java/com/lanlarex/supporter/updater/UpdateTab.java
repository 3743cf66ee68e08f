/*
 * Shows one update project's steps as a checkbox tree and runs the ticked steps against targets
 * chosen in a dialog, with one tab per run. The constructor builds the form, fills the tree from
 * the project file through loadSteps, and adds a model listener that copies the root's tick onto
 * each step. Publish clones each ticked step from its XML element and wraps the clones in a
 * JniorUpdateTab. That tab is put first in updatesTabPane, started, and reports back to this panel
 * as its listener. The Close, Publish and Abort buttons and the popup items are enabled or
 * disabled from the isRunning state of those tabs. Edit swaps in a reloaded project file and
 * replaces the tree root.
 */
package com.lanlarex.supporter.updater;

import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.supporter.RollingLog;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.beacon.dialogs.JniorSelectionDialog;
import com.lanlarex.supporter.ui.CheckBoxNodeData;
import com.lanlarex.supporter.ui.CheckBoxNodeEditor;
import com.lanlarex.supporter.ui.CheckBoxNodeRenderer;
import com.lanlarex.supporter.ui.PercentageTabbedPaneUI;
import com.lanlarex.supporter.ui.TreeNodesChangedListener;
import com.lanlarex.supporter.updater.steps.ProjectStep;
import com.lanlarex.supporter.updater.steps.ProjectStepFactory;
import com.lanlarex.supporter.updater.steps.UnknownStepException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class UpdateTab extends JPanel implements UpdateProjectListener
{
  /**
   * The folder name is appended straight onto SupporterMain.SUPPORTER_DIRECTORY with no separator
   * added in between.
   */
  public static final String UPDATE_PROJECTS_FOLDER = SupporterMain.SUPPORTER_DIRECTORY + "Update Projects/";
  public static final Logger LOGGER = RollingLog.getLogger("UpdateTab");
  /**
   * Supplies the steps shown in the tree and is attached to every cloned step at publish time; an
   * approved edit replaces this reference rather than changing the object.
   */
  private UpdateProjectFile _updateProjectFile;
  /**
   * Kept as fields so the popup listener can enable or disable them each time the menu is about to
   * show.
   */
  private final JMenuItem _abortMenuItem = new JMenuItem("Abort");
  private final JMenuItem _removeTabMenuItem = new JMenuItem("Remove Tab");


  /**
   * Creates new form UpdateTab
   *
   * @param updateProjectFile the UpdateProject object stored in an XML file
   */
  public UpdateTab(UpdateProjectFile updateProjectFile)
  {
    // Must run first, because it creates updatesTabPane, jTree1 and the labels that every
    // following line uses.
    initComponents();
    addTabChangeListener();
    JPopupMenu tabbedPanePopupMenu = createTabbedPanePopupMenu();
    updatesTabPane.setComponentPopupMenu(tabbedPanePopupMenu);
    updatesTabPane.setUI(new PercentageTabbedPaneUI());

    // Must be assigned before loadSteps, which reads the steps from this field.
    _updateProjectFile = updateProjectFile;
    LOGGER.info("Loading " + _updateProjectFile.getFilePath());
    lblProjectFileName.setText(_updateProjectFile.getFilePath());
    DefaultMutableTreeNode root = loadSteps();
    DefaultTreeModel treeModel = new DefaultTreeModel(root);
    jTree1.setModel(treeModel);
    // Only acts when the event carries no children, which it treats as a change to the root. The
    // root's tick is then copied one level down onto each child holding CheckBoxNodeData. For
    // example, unticking "Project Steps" unticks every step. Ticking a single step never changes
    // the root.
    treeModel.addTreeModelListener(new TreeNodesChangedListener() {

      @Override
      public void treeNodesChanged(TreeModelEvent e)
      {
        if (null == e.getChildren()) {
          // Assume this is a change to the root object
          DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath()[ 0];
          CheckBoxNodeData nodeUserObject = (CheckBoxNodeData) node.getUserObject();

          for (int i = 0; i < node.getChildCount(); i++) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(i);
            Object childNodeUserObject = childNode.getUserObject();
            if (childNodeUserObject instanceof CheckBoxNodeData) {
              CheckBoxNodeData projectStepNodeData = (CheckBoxNodeData) childNodeUserObject;
              projectStepNodeData.setChecked(nodeUserObject.isChecked());
            }
          }
        }
        System.out.println(System.currentTimeMillis() + ": nodes changed");
      }
    });
    // The renderer and the editor together make each node draw and toggle as a checkbox. Without
    // setEditable(true) the editor is never invoked, and clicks would not change the ticks that
    // publish reads.
    CheckBoxNodeRenderer renderer = new CheckBoxNodeRenderer();
    jTree1.setCellRenderer(renderer);
    CheckBoxNodeEditor editor = new CheckBoxNodeEditor(jTree1);
    jTree1.setCellEditor(editor);
    jTree1.setEditable(true);
    addPopupMenu();
    // This is a second change listener on the same pane. On each tab switch it runs alongside the
    // one from addTabChangeListener and also refreshes Close and Publish.
    updatesTabPane.addChangeListener(new ChangeListener() {

      @Override
      public void stateChanged(ChangeEvent e)
      {
        updateMenuStatus();
      }
    });
  }


  /**
   * Keeps the Abort toolbar button matched to the tab now selected in updatesTabPane.
   */
  private void addTabChangeListener()
  {
    updatesTabPane.addChangeListener(new ChangeListener() {

      @Override
      public void stateChanged(ChangeEvent e)
      {
        // getSelectedComponent returns null once no tab is left, for instance after the last run
        // is removed, so Abort is then disabled.
        JniorUpdateTab jniorUpdateTab = (JniorUpdateTab) updatesTabPane.getSelectedComponent();
        abortToolbarButton.setEnabled(null != jniorUpdateTab && jniorUpdateTab.isRunning());
      }
    });
  }


  /**
   * Wraps the step together with its initial tick and appends it as the last child of parent.
   * loadSteps ignores the returned node.
   */
  private static DefaultMutableTreeNode add(DefaultMutableTreeNode parent, ProjectStep projectStep, boolean checked)
  {
    CheckBoxNodeData data = new CheckBoxNodeData(projectStep, checked);
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(data);
    parent.add(node);
    return node;
  }


  @Override
  public void loginFailed()
  {
    JOptionPane.showConfirmDialog(this, "Login Failed", "Login Failed", JOptionPane.YES_NO_OPTION);
    throw new UnsupportedOperationException("Not supported yet.");
  }


  @Override
  public void updateProjectStepResult(ProjectStep projectStep, boolean result, int index, int total)
  {
  }


  /**
   * Capture when the update project is complete. This is used to enable/disable menu options.
   *
   * @param updateProjectExecutor The UpdateProjectExecutor object.
   * @param result whether or not the whole update was successful.
   */
  @Override
  public void updateProjectResult(UpdateProjectExecutor updateProjectExecutor, boolean result)
  {
    // Close and Publish are enabled only when no tab at all is running, while Abort follows the
    // selected tab alone. With one finished tab selected and another still running, all three end
    // up disabled.
    boolean updateInProgress = isUpdateInProgress();
    closeToolbarButton.setEnabled(!updateInProgress);
    publishToolbarButton.setEnabled(!updateInProgress);
    JniorUpdateTab selectedUpdateTab = getSelectedJniorUpdateTab();
    abortToolbarButton.setEnabled(selectedUpdateTab.isRunning());
  }


  /**
   * Builds the right-click menu for updatesTabPane. The item states are worked out each time the
   * menu opens instead of being kept in sync with the runs.
   */
  private JPopupMenu createTabbedPanePopupMenu()
  {
    System.out.println(String.format("%s create popup menu", getClass().getName()));
    JPopupMenu popupMenu = new JPopupMenu();
    // The 200 pixel minimum width keeps the menu readable, and the height of 1 leaves its height
    // to the items.
    popupMenu.setMinimumSize(new Dimension(200, 1));
    popupMenu.addPopupMenuListener(new PopupMenuListener() {

      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e)
      {
        System.out.println(String.format("%s popup will become visible", getClass().getName()));
        Component selectedTabComponent = updatesTabPane.getSelectedComponent();
        JniorUpdateTab selectedJniorUpdateTab = null == selectedTabComponent
            ? null
            : (JniorUpdateTab) selectedTabComponent;
        boolean abortAllowed = null != selectedJniorUpdateTab && selectedJniorUpdateTab.isRunning();
        _abortMenuItem.setEnabled(abortAllowed);
        // Abort needs a running selected tab and Remove Tab needs a stopped one, so for a selected
        // tab exactly one of them is enabled. With no tab selected, both are disabled.
        boolean removeTabAllowed = null != selectedJniorUpdateTab && !selectedJniorUpdateTab.isRunning();
        _removeTabMenuItem.setEnabled(removeTabAllowed);
      }


      @Override
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
      {
      }


      @Override
      public void popupMenuCanceled(PopupMenuEvent e)
      {
      }
    });
    _abortMenuItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e)
      {
        abortCurrentUpdate();
      }
    });
    popupMenu.add(_abortMenuItem);
    _removeTabMenuItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e)
      {
        // There is no recheck here; the action relies on the item having been disabled for a
        // running or missing tab when the menu opened.
        Component selectedTabComponent = updatesTabPane.getSelectedComponent();
        updatesTabPane.remove(selectedTabComponent);
      }
    });
    popupMenu.add(_removeTabMenuItem);
    return popupMenu;
  }


  /**
   * Abort the update of the currently selected tab. If no tab is selected then this is a NOOP.
   */
  private void abortCurrentUpdate()
  {
    JniorUpdateTab jniorUpdateTab = getSelectedJniorUpdateTab();
    if (null != jniorUpdateTab) {
      jniorUpdateTab.abort();
    }
  }


  /**
   * Update the status of the menu items depending on whether an update is running or not.
   */
  private void updateMenuStatus()
  {
    closeToolbarButton.setEnabled(!isUpdateInProgress());
    JniorUpdateTab jniorUpdateTab = getSelectedJniorUpdateTab();
    boolean isRunning = null != jniorUpdateTab && jniorUpdateTab.isRunning();
    publishToolbarButton.setEnabled(!isRunning);
    abortToolbarButton.setEnabled(isRunning);
  }


  /**
   * Checks all the update tabs and returns true if any of them are currently executing an update.
   *
   * @return whether any updates are currently being executed
   */
  public boolean isUpdateInProgress()
  {
    boolean running = false;
    // The !running test ends the loop at the first running tab, and an empty pane yields false.
    // Every component is cast to JniorUpdateTab, so the pane must hold only such tabs, which
    // publish is the one method here to insert.
    for (int i = 0; !running && i < updatesTabPane.getComponentCount(); i++) {
      JniorUpdateTab jniorUpdateTab = (JniorUpdateTab) updatesTabPane.getComponent(i);
      running |= jniorUpdateTab.isRunning();
    }
    return running;
  }


  /**
   * Return the currently selected JniorUpdateTab
   *
   * @return the currently selected JniorUpdateTab
   */
  public JniorUpdateTab getSelectedJniorUpdateTab()
  {
    // An index of -1 means no tab is selected, and callers then receive null.
    int selectedIndex = updatesTabPane.getSelectedIndex();
    return -1 != selectedIndex
        ? (JniorUpdateTab) updatesTabPane.getSelectedComponent()
        : null;
  }


  /**
   * Close this tab by removing it from the main tab pane.
   */
  public void close()
  {
    LOGGER.info("Close " + _updateProjectFile.getFilePath());
    // Removes the panel from the main tab pane only; runs in its tabs are not aborted by this
    // method.
    SupporterMain.getTabPane().remove(this);
  }


  /**
   * Collects the ticked direct children of the root and builds a fresh ProjectStep from each one's
   * XML, so a run never alters the step objects held by the tree. A step the factory rejects with
   * UnknownStepException is logged and left out, so the run can hold fewer steps than were ticked.
   * With nothing ticked, a tab is still created with an empty step list.
   */
  public void publish(JniorInfo targetJniorInfo) throws IOException
  {
    ArrayList<ProjectStep> selectedSteps = new ArrayList<>();

    DefaultTreeModel model = (DefaultTreeModel) jTree1.getModel();
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
    for (int i = 0; i < root.getChildCount(); i++) {
      DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) root.getChildAt(i);
      Object childNodeUserObject = childNode.getUserObject();
      if (childNodeUserObject instanceof CheckBoxNodeData) {
        CheckBoxNodeData checkBoxNodeData = (CheckBoxNodeData) childNodeUserObject;
        boolean isChecked = checkBoxNodeData.isChecked();
        if (isChecked) {
          try {
            ProjectStep projectStep = (ProjectStep) checkBoxNodeData.getObject();
            /**
             * Clone the object so that the original ProjectStep object is retained for the next publish.
             */
            ProjectStep clonedProjectStep = ProjectStepFactory.getProjectStep(projectStep.getXmlElement());
            // isChecked is always true at this point, so every clone is marked as checked on load.
            clonedProjectStep.setCheckedOnLoad(isChecked);
            // Links the clone to whichever project file is current right now; after an edit, later
            // publishes use the new file.
            clonedProjectStep.setUpdateProject(_updateProjectFile);
            selectedSteps.add(clonedProjectStep);
          } catch (UnknownStepException ex) {
            LOGGER.severe(ExceptionUtils.getStackTrace(ex));
          }
        }
      }
    }

    JniorUpdateTab jniorUpdateTab = new JniorUpdateTab(_updateProjectFile.getFilePath(),
        targetJniorInfo,
        selectedSteps);
    jniorUpdateTab.setListener(this);
    // Inserting at index 0 puts the newest run first. The tab title and tooltip carry the target's
    // IpAddress.
    updatesTabPane.insertTab("Update - " + targetJniorInfo.IpAddress,
        null,
        jniorUpdateTab,
        "Updating " + targetJniorInfo.IpAddress,
        0);
    // Selecting the new tab fires both change listeners, so the toolbar reflects this run before
    // it starts.
    updatesTabPane.setSelectedComponent(jniorUpdateTab);
    // The run is started only after the listener is set and the tab is in the pane, so its result
    // callback can find it through getSelectedJniorUpdateTab.
    jniorUpdateTab.publish();
    updateMenuStatus();
  }


  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings( "unchecked")

  private void initComponents()
  {
    jButton1 = new javax.swing.JButton();
    jTabbedPane1 = new javax.swing.JTabbedPane();
    jPanel2 = new javax.swing.JPanel();
    jPanel1 = new javax.swing.JPanel();
    jToolBar1 = new javax.swing.JToolBar();
    closeToolbarButton = new javax.swing.JButton();
    editToolbarButton = new javax.swing.JButton();
    publishToolbarButton = new javax.swing.JButton();
    abortToolbarButton = new javax.swing.JButton();
    jSeparator1 = new javax.swing.JToolBar.Separator();
    jLabel1 = new javax.swing.JLabel();
    lblProjectFileName = new javax.swing.JLabel();
    jSplitPane1 = new javax.swing.JSplitPane();
    jScrollPane2 = new javax.swing.JScrollPane();
    jTree1 = new javax.swing.JTree();
    updatesTabPane = new javax.swing.JTabbedPane();

    jButton1.setText("jButton1");

    // Layout: a toolbar row with the file-name label on top, and below it a split pane with the
    // step tree on the left and the run tabs on the right.
    setLayout(new java.awt.BorderLayout());

    jPanel2.setLayout(new java.awt.BorderLayout());

    jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

    jToolBar1.setBorder(null);
    jToolBar1.setFloatable(false);
    jToolBar1.setRollover(true);

    // Icons are loaded from the classpath while the form is built, so a missing resource makes
    // construction fail.
    closeToolbarButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/cancel.png"))); // NOI18N
    closeToolbarButton.setText("Close");
    closeToolbarButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
    closeToolbarButton.setFocusable(false);
    closeToolbarButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    closeToolbarButton.addActionListener(new java.awt.event.ActionListener() {

      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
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

      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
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

      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        publishToolbarButtonActionPerformed(evt);
      }
    });
    jToolBar1.add(publishToolbarButton);

    abortToolbarButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/stop.png"))); // NOI18N
    abortToolbarButton.setText("Abort");
    abortToolbarButton.setToolTipText("Close");
    abortToolbarButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
    // Starts disabled because no update tab exists until the first publish.
    abortToolbarButton.setEnabled(false);
    abortToolbarButton.setFocusable(false);
    abortToolbarButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
    abortToolbarButton.addActionListener(new java.awt.event.ActionListener() {

      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        abortToolbarButtonActionPerformed(evt);
      }
    });
    jToolBar1.add(abortToolbarButton);
    jToolBar1.add(jSeparator1);

    jPanel1.add(jToolBar1);

    jLabel1.setText("Update Project File Name: ");
    jPanel1.add(jLabel1);

    lblProjectFileName.setText("jLabel2");
    jPanel1.add(lblProjectFileName);

    jPanel2.add(jPanel1, java.awt.BorderLayout.NORTH);

    // The divider starts at 300 pixels, giving the tree that width. The run tabs have their labels
    // placed on the right edge.
    jSplitPane1.setDividerLocation(300);
    jSplitPane1.setMinimumSize(new java.awt.Dimension(300, 25));
    jSplitPane1.setPreferredSize(new java.awt.Dimension(300, 25));

    jScrollPane2.setViewportView(jTree1);

    jSplitPane1.setLeftComponent(jScrollPane2);

    updatesTabPane.setTabPlacement(javax.swing.JTabbedPane.RIGHT);
    jSplitPane1.setRightComponent(updatesTabPane);

    jPanel2.add(jSplitPane1, java.awt.BorderLayout.CENTER);

    add(jPanel2, java.awt.BorderLayout.CENTER);
  }


  private void closeToolbarButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    // Removes the panel first and then tells SupporterMain that the update view was closed.
    close();
    SupporterMain.INSTANCE.updateClosed();
  }


  private void abortToolbarButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    abortCurrentUpdate();
  }

  private void publishToolbarButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    // The dialog is modal with no owner, so setVisible blocks until the user closes it, and the
    // selection is read afterwards.
    JniorSelectionDialog dlg = new JniorSelectionDialog(null, true);
    dlg.setMinimumSize(new Dimension(800, 600));
    dlg.setVisible(true);
    JniorInfo[] selectedJniors = dlg.getSelectedJniors();
    // A null or empty selection does nothing. Each chosen target gets its own run tab, and because
    // each new tab goes to index 0, the last target ends up first and selected. An IOException for
    // one target is logged and the loop carries on with the rest.
    if (null != selectedJniors && 0 < selectedJniors.length) {
      for (JniorInfo selectedRemoteJniorInfo : selectedJniors) {
        try {
          publish(selectedRemoteJniorInfo);
        } catch (IOException ex) {
          Logger.getLogger(UpdateTab.class.getName()).log(Level.SEVERE, null, ex);
        }
      }
    }
  }

  private void editToolbarButtonActionPerformed(java.awt.event.ActionEvent evt)
  {
    try {
      // The modal editor works on the current project file. On approval a new UpdateProjectFile is
      // built from the dialog's file and loaded before the label and tree are refreshed. If load
      // throws, the field already points at the new file while the label and tree still show the
      // old one. Existing run tabs keep the step clones they were given.
      UpdateProjectEditorDialog updateProjectEditorDialog = new UpdateProjectEditorDialog(null, true);
      updateProjectEditorDialog.setUpdateProject(_updateProjectFile);
      int result = updateProjectEditorDialog.showEditorDialog();
      if (result == UpdateProjectEditorDialog.APPROVE_OPTION) {
        _updateProjectFile = new UpdateProjectFile(updateProjectEditorDialog.getFile());
        _updateProjectFile.load();
        lblProjectFileName.setText(_updateProjectFile.getFilePath());
        // The model is kept, so its listener still copies a root tick onto every step.
        ((DefaultTreeModel) jTree1.getModel()).setRoot(loadSteps());
      }
    } catch (IOException ex) {
      ex.printStackTrace();
      Logger.getLogger(UpdateTab.class.getName()).log(Level.SEVERE, null, ex);
    }
  }


  private void addPopupMenu()
  {
    new UpdatePopupMenu(this);
  }


  /**
   * Builds a new root labelled "Project Steps" that always starts ticked, whatever the steps' own
   * flags. Below it goes one child per step in the file's order, ticked according to
   * isCheckedOnLoad. An empty step list gives a lone root.
   */
  private DefaultMutableTreeNode loadSteps()
  {
    CheckBoxNodeData data = new CheckBoxNodeData("Project Steps", true);
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(data);
    ArrayList<ProjectStep> projectStepArrayList = _updateProjectFile.getSteps();
    for (ProjectStep projectStep : projectStepArrayList) {
      LOGGER.info("Add " + projectStep.toString());
      add(root, projectStep, projectStep.isCheckedOnLoad());
    }
    return root;
  }
  // Variables declaration
  private javax.swing.JButton abortToolbarButton;
  private javax.swing.JButton closeToolbarButton;
  private javax.swing.JButton editToolbarButton;
  private javax.swing.JButton jButton1;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JScrollPane jScrollPane2;
  private javax.swing.JToolBar.Separator jSeparator1;
  private javax.swing.JSplitPane jSplitPane1;
  private javax.swing.JTabbedPane jTabbedPane1;
  private javax.swing.JToolBar jToolBar1;
  /**
   * Its root always comes from loadSteps, and publish reads the ticks of the root's direct
   * children only.
   */
  private javax.swing.JTree jTree1;
  private javax.swing.JLabel lblProjectFileName;
  private javax.swing.JButton publishToolbarButton;
  /**
   * Holds only JniorUpdateTab components, one per publish; several methods cast its components
   * without checking.
   */
  private javax.swing.JTabbedPane updatesTabPane;
}
