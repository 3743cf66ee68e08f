/*
 * Builds the snapshot panel: a toolbar above a split pane, with a tree of saved snapshot zips on
 * the left and a tabbed pane on the right holding one JniorSnapshotTab for each snapshot started.
 * The constructor lays out the widgets and wires the popup menus and listeners. It then starts a
 * background thread whose run method builds the tree model over the snapshots folder through a
 * shared SnapshotLibrary. startSnapshot registers each new tab with SnapshotInProgressCollection,
 * puts it first and starts it, and acts as its listener. snapshotResult adds each successful zip
 * to the library and refreshes the tree. The abort button and the popup items are enabled or
 * disabled according to whether the selected tab is complete.
 */
package com.lanlarex.supporter.snapshot;

import com.lanlarex.beacon.BeaconListener;
import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.janoslib.utils.FileUtils;
import com.lanlarex.supporter.ApplicationConfig;
import com.lanlarex.supporter.RollingLog;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.beacon.DateStringComparator;
import com.lanlarex.supporter.beacon.dialogs.JniorSelectionDialog;
import com.lanlarex.supporter.ui.PercentageTabbedPaneUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Serves as the Runnable for its own model-building thread and as the SnapshotListener of every
 * tab it starts. Of the beacon and snapshot callbacks, only snapshotResult and unitUpdated have a
 * body.
 */
public class SnapshotTab extends JPanel implements Runnable, BeaconListener, SnapshotListener {
    
    static final Logger LOGGER = RollingLog.getLogger("SnapshotTab");
    
    /**
     * Snapshot zip index for the snapshots folder. It is shared with the tree model, which reads
     * it on each refresh, and snapshotResult adds each new successful zip to it.
     */
    private final SnapshotLibrary _snapshotLibrary;
    
    /**
     * Set the first time the snapshot-needed dialog opens, so shouldShowSnapshotNeededNotification
     * shows it at most once for this panel.
     */
    private boolean snapshotNeededAlertDialogShown = false;
    
    /**
     * Both stay null until init has run on the background thread; snapshotResult checks _treeModel
     * and calls init itself while it is still null.
     */
    private SnapshotTreeModel _treeModel;
    private DefaultMutableTreeNode _rootNode;
    
    /**
     * Kept as fields so the popup listener in createTabbedPanePopupMenu can recheck both items
     * each time the menu opens.
     */
    private final JMenuItem _abortMenuItem = new JMenuItem("Abort");
    private final JMenuItem _removeTabMenuItem = new JMenuItem("Remove Tab");
    
    
    /**
     * Returns the instance kept in SupporterMain.SNAPSHOT_TAB; this class never assigns that field
     * itself.
     */
    public static SnapshotTab getInstance() {
        return SupporterMain.SNAPSHOT_TAB;
    }

    /**
     * Creates new form SnapshotTab
     */
    public SnapshotTab() {
        // The widgets must exist before the following lines attach the popup menus, the UI and the
        // listeners to them.
        initComponents();

        _snapshotLibrary = new SnapshotLibrary(SupporterMain.SNAPSHOTS_FOLDER);
        
        JPopupMenu tabbedPanePopupMenu = createTabbedPanePopupMenu();
        snapshotsTabPane.setComponentPopupMenu(tabbedPanePopupMenu);
        snapshotsTabPane.setUI(new PercentageTabbedPaneUI());
        
        // The pane ends up with two change listeners, this one and the one added below through
        // updateMenuStatus; both set the abort button from the selected tab.
        addTabChangeListener();
        addTreeMouseListener();

        // The tree popup has a single item, which opens the whole snapshots folder in the desktop
        // file manager whichever node was clicked.
        JPopupMenu treePopupMenu = new JPopupMenu();
        JMenuItem openFolderLocationMenuItem = new JMenuItem("Show in Folder");
        openFolderLocationMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    Desktop desktop = Desktop.getDesktop();
                    File directoryToOpen = new File(SupporterMain.SNAPSHOTS_FOLDER);
                    desktop.open(directoryToOpen);
                } catch (IllegalArgumentException | IOException ex) {
                    Logger.getLogger(SnapshotMenu.class.getName()).severe(ExceptionUtils.getStackTrace(ex));
                }
            }
        });
        treePopupMenu.add(openFolderLocationMenuItem);

        jTree1.setComponentPopupMenu(treePopupMenu);
        
        snapshotsTabPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                updateMenuStatus();
            }
        });

        // Builds the tree model off the event thread so the constructor returns at once; init
        // holds this panel's lock, and the model queues its first fill on the event thread.
        Thread initThread = new Thread(this);
        initThread.start();
        
    }
    
    private void addTabChangeListener() {
        snapshotsTabPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Direct cast: the pane is expected to hold only JniorSnapshotTab components; with
                // no tab selected the result is null and abort is disabled.
                JniorSnapshotTab jniorSnapshotTab = (JniorSnapshotTab) snapshotsTabPane.getSelectedComponent();
                abortToolbarButton.setEnabled(null != jniorSnapshotTab && !jniorSnapshotTab.isComplete());           
            }
        });
    }
    
    private void addTreeMouseListener() {
        jTree1.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // getRowForLocation returns -1 for a press in empty space, so only a double press
                // on a real row opens anything.
                int selectedRow = jTree1.getRowForLocation(e.getX(), e.getY());
                if (-1 != selectedRow) {
                    if (2 == e.getClickCount()) {
                        try
                        {
                            TreePath selelectedPath = jTree1.getPathForLocation(e.getX(), e.getY());

                            // Get the selected node
                            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) selelectedPath.getLastPathComponent();

                            // A snapshot zip file is opened directly, a zip entry leaf is extracted to a temp file first
                            if (treeNode instanceof ZipFileNode)
                            {
                                ZipFileNode zipFileNode = (ZipFileNode) treeNode;
                                File file = zipFileNode.getFile();
                                // A zip deleted after the tree was built is skipped without
                                // notice, and its node stays in the tree.
                                if (file.exists()) {
                                    Desktop desktop = Desktop.getDesktop();
                                    desktop.open(file);
                                }
                            }
                            else
                            {
                                // Intermediate path nodes have children and are skipped here, so
                                // only leaves are extracted and opened.
                                if ((treeNode instanceof ZipEntryNode) && treeNode.isLeaf()) {
                                    ZipEntryNode contentNode = (ZipEntryNode) treeNode;

                                    byte[] contents = contentNode.getContents();
                                    // The name is TEMP_DIRECTORY joined directly to the node text,
                                    // which is only the last part of the entry path; for entry
                                    // logs/app.log it is TEMP_DIRECTORY + app.log. Every entry
                                    // with the same last part writes to that same file.
                                    String tempFileName = String.format("%s%s", SupporterMain.TEMP_DIRECTORY, contentNode.toString());
                                    FileUtils.writeAllBytes(tempFileName, contents);

                                    Desktop desktop = Desktop.getDesktop();
                                    desktop.open(new File(tempFileName));
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            // Any failure here, from extracting or writing the copy to the desktop
                            // open, is logged and nothing is shown to the user.
                            Logger.getLogger(SnapshotMenu.class.getName()).severe(ExceptionUtils.getStackTrace(ex));
                        }                        
                    }
                }
            }
        });
    }
    
    /**
     * Applies the same rule as the listener in addTabChangeListener, but through
     * getSelectedSnapshot; it runs after each tab change and after startSnapshot.
     */
    private void updateMenuStatus() {
        JniorSnapshotTab jniorSnapshotTab = getSelectedSnapshot();
        boolean isRunning = null != jniorSnapshotTab && !jniorSnapshotTab.isComplete();
        abortToolbarButton.setEnabled(isRunning);
    }

    
    @Override
    public void run() {
        init();
    }
    
    /**
     * Creates a new root, labelled with the absolute path of the snapshots folder, and installs a
     * new model, so a second call replaces the whole tree. It is called from the background thread
     * and from snapshotResult. Holding this panel's lock keeps two calls from interleaving their
     * assignments, and any exception is only logged.
     */
    private void init() {
        synchronized(this) {
            try
            {
                File fileRoot = new File(SupporterMain.SNAPSHOTS_FOLDER);

                _rootNode = new DefaultMutableTreeNode(new FileNode(fileRoot, true));
                _treeModel = new SnapshotTreeModel(_rootNode, _snapshotLibrary);

                jTree1.setModel(_treeModel);
                jTree1.setShowsRootHandles(true);
            }
            catch (Exception ex)
            {
                LOGGER.severe(ExceptionUtils.getStackTrace(ex));
            }
        }
    }
    
    /**
     * Empty: this panel does not react to login failures or to per-file download progress.
     */
    @Override
    public void loginFailed() {
    }
    
    @Override
    public void downloadFileAttempt(int index, int total, String remoteFileName) {
    }

    @Override
    public void downloadFileResult(int index, int total, String remoteFileName, boolean result) {
    }

    /**
     * Listener callback for the tabs set up in startSnapshot. The abort button follows the tab
     * that is selected, which need not be the one that finished. Only a Success that carries a zip
     * file changes the library and the tree; every result updates the title count.
     */
    @Override
    public void snapshotResult(Snapshot snapshot, SnapshotResult result) {
        JniorSnapshotTab selectedSnapshotTab = getSelectedSnapshot();
        
        abortToolbarButton.setEnabled(!selectedSnapshotTab.isComplete());
        
        if (SnapshotResult.Success == result) {
            File snapshotZipFile = snapshot.getZipFile();
            if (null != snapshotZipFile) {
                // The zip goes into the library before the refresh so the model's next pass finds
                // it; refresh adds only files that are not already shown.
                _snapshotLibrary.addSnapshotFile(snapshotZipFile);
                if (null != _treeModel) {
                    _treeModel.refresh();
                } else {
                    // No model exists yet, so one is built now; it reads the library, which
                    // already holds this zip.
                    init();
                }
            }
        }
        
        // Recomputes the outer tab title from the in-progress count, which
        // SnapshotInProgressCollection keeps.
        updateTitle();
    }
    
    
    /**
     * User object for the tree root; only its text, from toString, is used.
     */
    public class FileNode {
        private File file;
        private boolean showFullPath = false;

        public FileNode(File file) {
            this.file = file;
        }

        public FileNode(File file, boolean showFullPath) {
            this.file = file;
            this.showFullPath = showFullPath;
        }

        @Override
        public String toString() {
            String name = file.getName();

            // getName is empty for a filesystem root, so the absolute path is shown there; the
            // root node is created with showFullPath true and always shows its full path. new
            // File("snapshots") with the flag false shows just snapshots.
            if (name.equals("")|| showFullPath) {
                return file.getAbsolutePath();
            } else {
                return name;
            }
        }
    }

    
    @Override
    public void unitUpdated(JniorInfo jniorInfo) {
        // The time printed is the moment of this call, from new Date().
        System.out.println(String.format("%s has been announced, the last snapshot was taken: %s", jniorInfo.SerialNumber, new Date() ));
    }
    
    public void startSnapshot(JniorInfo jniorInfo) {
        // A tab is created on every call, but it is inserted and started only if
        // SnapshotInProgressCollection.startSnapshot accepts it; otherwise it is dropped and only
        // the menu state is updated.
        JniorSnapshotTab jniorSnapshotTab = new JniorSnapshotTab(jniorInfo);
        jniorSnapshotTab.setSnapshotListener(this);
        if (SnapshotInProgressCollection.startSnapshot(jniorInfo, jniorSnapshotTab)) {
            // Index 0 puts the newest snapshot first; selecting it fires the change listeners
            // before start is called.
            snapshotsTabPane.insertTab("Snapshot - " + jniorInfo.IpAddress, null, jniorSnapshotTab, "Taking a snapshot of " + jniorInfo.IpAddress, 0);
            snapshotsTabPane.setSelectedComponent(jniorSnapshotTab);
            jniorSnapshotTab.start();
            updateTitle();
        }
        updateMenuStatus();
    }
    
    /**
     * For callers holding a janoslib JniorInfo: its address, serial number and credentials go into
     * this version's JniorInfo.
     */
    public void startSnapshot(com.lanlarex.janoslib.net.beacon.JniorInfo remoteJniorInfo) {
        JniorInfo jniorInfo = new JniorInfo(remoteJniorInfo.getSerialNumber());
        jniorInfo.IpAddress = remoteJniorInfo.IpAddress;
        jniorInfo.UserName = remoteJniorInfo.Username;
        jniorInfo.Password = remoteJniorInfo.Password;
        startSnapshot(jniorInfo);
    }
    
    /**
     * Example: with two snapshots in progress the outer tab reads Snapshot (2), and at zero it
     * reads plain Snapshot again.
     */
    public void updateTitle() {
        String title = "Snapshot";
        int count = SnapshotInProgressCollection.getInProgressCount();
        if (0 < count) {
            title = String.format("Snapshot (%d)", count);
        }
        SupporterMain.setTabTitle(this, title);
    }
    
    
    /**
     * Right-click menu for the tab pane. Abort is enabled only for a selected tab that is still
     * running and Remove Tab only for one that is complete, rechecked each time the menu opens.
     */
    private JPopupMenu createTabbedPanePopupMenu() {
        System.out.println(String.format("%s create popup menu", getClass().getName()));
        
        JPopupMenu popupMenu = new JPopupMenu();
        // The minimum width of 200 keeps the two short items from making a narrow menu; a height
        // of 1 leaves the height to the items.
        popupMenu.setMinimumSize(new Dimension(200, 1));
        
        popupMenu.addPopupMenuListener(new PopupMenuListener() {

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                System.out.println(String.format("%s popup will become visible", getClass().getName()));
                JniorSnapshotTab selectedSnapshotTab = getSelectedSnapshot();
                _abortMenuItem.setEnabled(null != selectedSnapshotTab && !selectedSnapshotTab.isComplete());
                _removeTabMenuItem.setEnabled(null != selectedSnapshotTab && selectedSnapshotTab.isComplete());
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
                JniorSnapshotTab selectedSnapshot = getSelectedSnapshot();
                // Acts only on the selected tab, which the popup listener has just confirmed to be
                // present and running.
                selectedSnapshot.abort();
            }
        });
        
        
        popupMenu.add(_abortMenuItem);
        
        _removeTabMenuItem.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                Component selectedTabComponent = snapshotsTabPane.getSelectedComponent();
                // Removes the selected tab, which the popup listener limited to a completed one;
                // SnapshotInProgressCollection is not touched here.
                snapshotsTabPane.remove(selectedTabComponent);
            }
        });
        
        popupMenu.add(_removeTabMenuItem);
        
        return popupMenu;
    }
    
    public JTabbedPane getTabbedPane() {
        return snapshotsTabPane;
    }
    
    /**
     * Returns null when no tab is selected; a selected component that is not a JniorSnapshotTab
     * would fail the cast.
     */
    public JniorSnapshotTab getSelectedSnapshot() {
        JniorSnapshotTab selectedSnapshotTab = null;
        if (null != snapshotsTabPane.getSelectedComponent()) {
            selectedSnapshotTab = (JniorSnapshotTab) snapshotsTabPane.getSelectedComponent();
        }
        return selectedSnapshotTab;
    }

    
    public void removeCompleted() {
        for (int i = 0; i < snapshotsTabPane.getTabCount(); i++) {
            Component component = snapshotsTabPane.getComponentAt(i);
            if (component instanceof JniorSnapshotTab) {
                JniorSnapshotTab jniorSnapshotTab = (JniorSnapshotTab) component;
                if (jniorSnapshotTab.isComplete()) {
                    snapshotsTabPane.remove(jniorSnapshotTab);
                    // Each later tab shifts down one after a removal, so i steps back to check the
                    // same index again. With tabs A done, B done and C running: A is removed and i
                    // returns to 0, then B is removed and i returns to 0, and C stays. Without the
                    // step back, B would be skipped.
                    i--;
                }
            }
        }
    }
    
    /**
     * Opens the modal alert once the current time reaches ApplicationConfig's next alert time. The
     * flag is set before the dialog opens, so no later call shows it again for this panel.
     */
    public void shouldShowSnapshotNeededNotification() {
        if (System.currentTimeMillis() >= ApplicationConfig.getNextSnapshotAlertTime()) {
            if (!snapshotNeededAlertDialogShown) {
                snapshotNeededAlertDialogShown = true;
                SnapshotNeededAlertDialog dialog = new SnapshotNeededAlertDialog(null, true);
                dialog.setVisible(true);
            }
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {//GEN-BEGIN:initComponents
        jSplitPane1 = new javax.swing.JSplitPane();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTree1 = new javax.swing.JTree();
        snapshotsTabPane = new javax.swing.JTabbedPane();
        jPanel1 = new javax.swing.JPanel();
        jToolBar1 = new javax.swing.JToolBar();
        takeSnapshotToolbarButton = new javax.swing.JButton();
        abortToolbarButton = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());

        jSplitPane1.setDividerLocation(500);

        jScrollPane1.setViewportView(jTree1);

        jSplitPane1.setLeftComponent(jScrollPane1);

        snapshotsTabPane.setTabPlacement(javax.swing.JTabbedPane.RIGHT);
        jSplitPane1.setRightComponent(snapshotsTabPane);

        add(jSplitPane1, java.awt.BorderLayout.CENTER);

        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jToolBar1.setBorder(null);
        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        takeSnapshotToolbarButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/disk.png"))); // NOI18N
        takeSnapshotToolbarButton.setText("Take Snapshot");
        takeSnapshotToolbarButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        takeSnapshotToolbarButton.setFocusable(false);
        takeSnapshotToolbarButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        takeSnapshotToolbarButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                takeSnapshotToolbarButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(takeSnapshotToolbarButton);

        abortToolbarButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/resources/stop.png"))); // NOI18N
        abortToolbarButton.setText("Abort");
        abortToolbarButton.setToolTipText("Close");
        abortToolbarButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        abortToolbarButton.setEnabled(false);
        abortToolbarButton.setFocusable(false);
        abortToolbarButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        abortToolbarButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                abortToolbarButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(abortToolbarButton);

        jPanel1.add(jToolBar1);

        add(jPanel1, java.awt.BorderLayout.PAGE_START);

    }//GEN-END:initComponents

    private void abortToolbarButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_abortToolbarButtonActionPerformed
        // Acts on the selected tab; the change listeners enable this button only while such a tab
        // exists and is not complete.
        JniorSnapshotTab selectedSnapshot = getSelectedSnapshot();
        selectedSnapshot.abort();
    }//GEN-LAST:event_abortToolbarButtonActionPerformed

    /**
     * Shows the unit selection dialog, reads the chosen units once setVisible returns, and starts
     * one snapshot for each of them.
     */
    private void takeSnapshotToolbarButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_takeSnapshotToolbarButtonActionPerformed
        
        // show dialog to prompt user to pick units
        JniorSelectionDialog dlg = new JniorSelectionDialog(null, new SnapshotJniorSelectionTableModel());
        // The last snapshot time column of the selection table is sorted with DateStringComparator
        // instead of plain text order.
        dlg.addRowSorter(SnapshotJniorSelectionTableModel.LAST_SNAPSHOT_TIME_INDEX, new DateStringComparator());
        dlg.setMinimumSize(new Dimension(1200, 600));
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);

        // kick off the snapshot using the beacon provided unit object
        // get notified on snapshot result
        JniorInfo[] selectedJniors = dlg.getSelectedJniors();
        // A null or empty selection starts nothing.
        if (null != selectedJniors && 0 < selectedJniors.length) {
            for (JniorInfo selectedRemoteJniorInfo : selectedJniors) {

                // Each unit goes through startSnapshot, where SnapshotInProgressCollection decides
                // whether its tab is shown and started.
                startSnapshot(selectedRemoteJniorInfo);

            }
        }
        
    }//GEN-LAST:event_takeSnapshotToolbarButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton abortToolbarButton;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JToolBar jToolBar1;
    private javax.swing.JTree jTree1;
    private javax.swing.JTabbedPane snapshotsTabPane;
    private javax.swing.JButton takeSnapshotToolbarButton;
    // End of variables declaration//GEN-END:variables


}
