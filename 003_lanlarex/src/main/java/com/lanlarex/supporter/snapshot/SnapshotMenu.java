/*
 * Builds the Snapshot menu on the main menu bar and wires its four items to the shared snapshot
 * tab held by SupporterMain. Opening the menu re-evaluates whether Abort Snapshot is enabled,
 * based on which tab is showing and whether the selected snapshot is still running. Take Snapshot
 * starts one snapshot per JNIOR chosen in a modal dialog. Abort stops the selected snapshot,
 * Remove Completed clears finished entries through the tab, and the last item opens the snapshots
 * folder with the desktop's default handler.
 */
package com.lanlarex.supporter.snapshot;

import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.beacon.dialogs.JniorSelectionDialog;

import java.awt.Component;
import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

public class SnapshotMenu {

  private final JMenuBar _menuBar;
  /**
   * Kept as a field because the menu listener toggles it. It is assigned later in createMenu,
   * before the menu can be opened.
   */
  private JMenuItem _menuAbortSnapshot;

  public SnapshotMenu(JMenuBar menuBar) {
    this._menuBar = menuBar;
    createMenu();
  }

  @SuppressWarnings("Convert2Lambda") private void createMenu() {
    JMenu menuSnapshot = new JMenu("Snapshot");
    this._menuBar.add(menuSnapshot);
    menuSnapshot.addMenuListener(new javax.swing.event.MenuListener() {
      @Override
      public void menuSelected(javax.swing.event.MenuEvent evt) {
        JTabbedPane tabbedPane = SupporterMain.getTabPane();
        Component component = tabbedPane.getSelectedComponent();
        if (component instanceof SnapshotTab) {
          JniorSnapshotTab selectedSnapshot = SupporterMain.SNAPSHOT_TAB.getSelectedSnapshot();
          if(null != selectedSnapshot) {
            boolean snapshotInProgress = selectedSnapshot.inProgress();
            _menuAbortSnapshot.setEnabled(snapshotInProgress);
          }
        } else {
          _menuAbortSnapshot.setEnabled(false);
        }
      }

      @Override
      public void menuDeselected(javax.swing.event.MenuEvent evt) {
        // do nothing
      }

      @Override
      public void menuCanceled(javax.swing.event.MenuEvent evt) {
        // do nothing
      }
    });

    JMenuItem menuTakeSnapshot = new JMenuItem("Take Snapshot");
    menuTakeSnapshot.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        // The dialog is modal, so setVisible blocks until it closes, and the selection can be read
        // right after.
        JniorSelectionDialog dlg = new JniorSelectionDialog(null, true);
        dlg.setVisible(true);

        JniorInfo[] selectedJniors = dlg.getSelectedJniors();
        if (null != selectedJniors && 0 < selectedJniors.length) {
          for (JniorInfo selectedRemoteJniorInfo : selectedJniors) {
            SupporterMain.SNAPSHOT_TAB.startSnapshot(selectedRemoteJniorInfo);
          }

          // Switches to the snapshot tab only when at least one JNIOR was chosen.
          JTabbedPane tabbedPane = SupporterMain.getTabPane();
          tabbedPane.setSelectedComponent(SupporterMain.SNAPSHOT_TAB);
        }
      }
    });
    menuSnapshot.add(menuTakeSnapshot);

    this._menuAbortSnapshot = new JMenuItem("Abort Snapshot");
    this._menuAbortSnapshot.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        JTabbedPane tabbedPane = SupporterMain.getTabPane();
        Component component = tabbedPane.getSelectedComponent();
        JniorSnapshotTab selectedSnapshot = SupporterMain.SNAPSHOT_TAB.getSelectedSnapshot();
        // Checks the tab and selection again on click, because both can change after the menu
        // opened.
        if (component instanceof SnapshotTab && null != selectedSnapshot) {
          selectedSnapshot.abort();
        } else {
          Logger.getGlobal().severe("Selected tab is not an update tab");
        }
      }
    });
    menuSnapshot.add(this._menuAbortSnapshot);

    JMenuItem removeCompleted = new JMenuItem("Remove Completed");
    removeCompleted.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        // Exceptions from removal are logged so the action does not throw out of the event
        // handler.
        try {
          SupporterMain.SNAPSHOT_TAB.removeCompleted();
        } catch (Exception ex) {
          String stacktrace = ExceptionUtils.getStackTrace(ex);
          Logger.getGlobal().severe(stacktrace);
        }
      }
    });
    menuSnapshot.add(removeCompleted);

    JMenuItem openSnapshotFolderMenuItem = new javax.swing.JMenuItem("Open Snapshot Folder");
    openSnapshotFolderMenuItem.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        try {
          Desktop desktop = Desktop.getDesktop();
          File directoryToOpen = new File(SupporterMain.SNAPSHOTS_FOLDER);
          // Desktop.open throws IllegalArgumentException when the folder does not exist and
          // IOException when no application can open it; both are logged.
          desktop.open(directoryToOpen);
        } catch (IllegalArgumentException | IOException ex) {
          Logger.getLogger(SnapshotMenu.class.getName()).severe(ExceptionUtils.getStackTrace(ex));
        }
      }
    });
    menuSnapshot.add(openSnapshotFolderMenuItem);
  }
}
