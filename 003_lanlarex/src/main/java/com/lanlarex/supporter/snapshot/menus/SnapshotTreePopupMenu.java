/*
 * Supplies the right-click menu for the snapshot tree, offering to reveal a selected snapshot file
 * in the system file browser or to open a submission dialog for it. The tree is not passed in at
 * construction. Instead, show records the invoking component as the tree, and both menu actions
 * read that tree's current selection when clicked, acting only when the selection is a
 * ZipFileNode.
 */
package com.lanlarex.supporter.snapshot.menus;

import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.supporter.Constants;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.snapshot.SubmitSnapshotDialog;
import com.lanlarex.supporter.snapshot.ZipFileNode;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;

public class SnapshotTreePopupMenu extends JPopupMenu {
  /**
   * Stays null until show is first called; it is replaced on every show, so actions always read
   * the tree that opened the menu most recently.
   */
  private JTree _tree;

  public SnapshotTreePopupMenu() {
    init();
  }

  private void init() {
    this.addShowInFolderMenuItem();
    this.addSubmitSnapshotMenuItem();
  }

  private void addShowInFolderMenuItem() {
    JMenuItem openFolderLocationMenuItem = new JMenuItem("Show in Folder");
    openFolderLocationMenuItem.addActionListener((evt) -> {
      // The reveal is queued on the event thread rather than run inside the listener. Failures
      // from exec or Desktop.open are only logged at SEVERE, with nothing shown to the user.
      EventQueue.invokeLater(() -> {
        try {
          Object lastSelectedPathComponent = _tree.getLastSelectedPathComponent();
          if (lastSelectedPathComponent instanceof ZipFileNode) {
            ZipFileNode selectedZipFileNode = (ZipFileNode) lastSelectedPathComponent;
            File file = selectedZipFileNode.getFile();
            File parentFolder = file.getParentFile();

            // On Windows, Explorer's /select switch opens the containing folder with the file
            // highlighted. Elsewhere, Desktop.open can only open the parent folder itself.
            if (Constants.IS_WINDOWS) {
              Runtime.getRuntime().exec("explorer.exe /select," + file.getPath());
            } else {
              Desktop desktop = Desktop.getDesktop();
              desktop.open(parentFolder);
            }
          }
        } catch (IllegalArgumentException | IOException ex) {
          Logger.getLogger(SnapshotPopupMenu.class.getName()).severe(ExceptionUtils.getStackTrace(ex));
        }
      });
    });
    super.add(openFolderLocationMenuItem);
  }

  private void addSubmitSnapshotMenuItem() {
    JMenuItem submitSnapshotMenuItem = new JMenuItem("Submit Snapshot...");
    submitSnapshotMenuItem.addActionListener((evt) -> {
      try {
        Object lastSelectedPathComponent = _tree.getLastSelectedPathComponent();
        if (lastSelectedPathComponent instanceof ZipFileNode) {
          ZipFileNode selectedZipFileNode = (ZipFileNode) lastSelectedPathComponent;
          File file = selectedZipFileNode.getFile();
          // Each click builds a fresh dialog owned by the main frame and hands it the selected
          // file before it is made visible; setLocationRelativeTo(null) centres it on the screen.
          SubmitSnapshotDialog submitSnapshotDialog = new SubmitSnapshotDialog(SupporterMain.getMainFrame(), true);
          submitSnapshotDialog.setSnapshotFile(file);
          submitSnapshotDialog.setLocationRelativeTo(null);
          submitSnapshotDialog.setVisible(true);
        }
      } catch (Exception ex) {
        Logger.getLogger(SnapshotPopupMenu.class.getName()).severe(ExceptionUtils.getStackTrace(ex));
      }
    });
    super.add(submitSnapshotMenuItem);
  }

  @Override
  public void show(Component invoker, int x, int y) {
    // The cast assumes the menu is only attached to a JTree; any other invoker throws
    // ClassCastException here before the menu appears.
    _tree = (JTree) invoker;
    super.show(invoker, x, y);
  }
}
