/*
 * Builds the main window's "Update Project" menu with six items, added in the order of the calls
 * in createMenu. Creating a new project shows the updates pane and registers a titled, empty
 * UpdateProjectFile with OpenedUpdateProjects. The two open items let the user pick a file
 * starting in the update projects directory, then load it and register it the same way. Close and
 * abort start disabled, and publish opens a JniorSelectionDialog.
 */
package com.lanlarex.supporter.updater;

import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.janoslib.utils.ThreadUtils;
import com.lanlarex.supporter.Constants;
import com.lanlarex.supporter.DetailsFileChooser;
import com.lanlarex.supporter.NotificationCollection;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.ui.dialogs.JniorSelectionDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileNameExtensionFilter;

public class UpdateProjectMainMenu extends JMenu {
  /**
   * Kept as fields so their enabled state can be changed after construction.
   */
  private JMenuItem _menuCloseUpdateProject;
  private JMenuItem _menuPublishUpdateProject;
  private JMenuItem _menuAbortUpdateProject;

  public UpdateProjectMainMenu() {
    super("Update Project");

    createMenu();
  }

  private void createMenu() {
    super.addMenuListener(new MenuListener() {
      @Override
      public void menuSelected(MenuEvent e) {
        Component component = null;

      }

      @Override
      public void menuDeselected(MenuEvent e) {

      }

      @Override
      public void menuCanceled(MenuEvent e) {

      }
    });

    // The items appear in the menu in the order of these calls.
    addCreateNewUpdateProject();
    addOpenUpdateProject();
    addOpenSnapshotUpdateProject();
    addCloseUpdateProject();
    addPublishUpdateProject();
    addAbortUpdateProject();
  }

  private void addCreateNewUpdateProject() {
    JMenuItem menuNewUpdateProject = new JMenuItem("Create New Update Project");
    menuNewUpdateProject.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        try {
          SupporterMain.getMainFrame().showUpdatesPane();

          // Built with the no-argument constructor and given only a title, unlike the open items,
          // which load from a chosen file.
          UpdateProjectFile updateProjectFile = new UpdateProjectFile();
          updateProjectFile.setTitle("New Update Project");

          OpenedUpdateProjects.getInstance().add(updateProjectFile);
        }
        catch (Exception ex) {
          String stacktrace = ExceptionUtils.getStackTrace(ex);
          Logger.getGlobal().severe(stacktrace);

          NotificationCollection.addError(ex);
        }
      }
    });

    super.add(menuNewUpdateProject);
  }

  private void addOpenUpdateProject() {

    JMenuItem menuOpenUpdateProject = new JMenuItem("Open Update Project");
    menuOpenUpdateProject.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {

        DetailsFileChooser fileChooser = new DetailsFileChooser();
        fileChooser.setCurrentDirectory(new File(Constants.UPDATE_PROJECTS_DIRECTORY));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // The zip filter is offered alongside accept-all, so the user can still pick a file with
        // any extension.
        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("JNIOR Update Project",
                                                                       "zip"));
        fileChooser.setAcceptAllFileFilterUsed(true);

        // showOpenDialog is modal, and any result other than APPROVE_OPTION, such as cancel,
        // leaves the menu doing nothing.
        int result = fileChooser.showOpenDialog(getRootPane());

        if (result == JFileChooser.APPROVE_OPTION) {
          Runnable runnable = new Runnable() {
            @Override
            public void run() {
              try {
                // Read inside the runnable on the worker thread, after the dialog has already
                // closed.
                File selectedFile = fileChooser.getSelectedFile();
                UpdateProjectFile updateProjectFile = new UpdateProjectFile(selectedFile);
                updateProjectFile.load();
                OpenedUpdateProjects.getInstance().add(updateProjectFile);
              }
              catch (IOException ex) {
                String stacktrace = ExceptionUtils.getStackTrace(ex);
                Logger.getGlobal().severe(stacktrace);
              }
            }
          };

          /* load the project off the event thread */
          ThreadUtils.execute(runnable);
        }

      }
    });

    super.add(menuOpenUpdateProject);
  }

  private void addOpenSnapshotUpdateProject() {
    JMenuItem menuSnapshotOpenUpdateProject = new JMenuItem("Open Snapshot Update Project");
    menuSnapshotOpenUpdateProject.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {

        DetailsFileChooser fileChooser = new DetailsFileChooser();
        fileChooser.setCurrentDirectory(new File(Constants.UPDATE_PROJECTS_DIRECTORY));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("JNIOR Update Project",
                                                                       "zip"));
        fileChooser.setAcceptAllFileFilterUsed(true);

        int result = fileChooser.showOpenDialog(getRootPane());

        // Unlike the item above, loading here runs on the event thread, so the interface waits
        // until load returns.
        if (result == JFileChooser.APPROVE_OPTION) {
          File selectedFile;
          try {
            selectedFile = fileChooser.getSelectedFile();
            UpdateProjectFile updateProjectFile = new UpdateProjectFile(selectedFile);
            updateProjectFile.load();
            OpenedUpdateProjects.getInstance().add(updateProjectFile);
          }
          catch (IOException ex) {
            String stacktrace = ExceptionUtils.getStackTrace(ex);
            Logger.getGlobal().severe(stacktrace);
          }
        }

      }
    });

    super.add(menuSnapshotOpenUpdateProject);
  }

  private void addCloseUpdateProject() {
    _menuCloseUpdateProject = new JMenuItem("Close Update Project");
    _menuCloseUpdateProject.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        Component component = null;

      }
    });
    // Starts disabled, and nothing in this class enables it.
    _menuCloseUpdateProject.setEnabled(false);

    super.add(_menuCloseUpdateProject);
  }

  private void addPublishUpdateProject() {
    _menuPublishUpdateProject = new JMenuItem("Publish Update Project");
    _menuPublishUpdateProject.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        Component component = null;

        // The second constructor argument is true; the dialog is built against the main frame each
        // time the item is chosen.
        JniorSelectionDialog dlg = new JniorSelectionDialog(SupporterMain.getMainFrame(), true);
        dlg.setVisible(true);

        dlg.getSelectedJniors();
      }
    });

    super.add(_menuPublishUpdateProject);
  }

  private void addAbortUpdateProject() {
    _menuAbortUpdateProject = new JMenuItem("Abort Update Project");
    _menuAbortUpdateProject.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        Component component = null;

      }
    });
    // Starts disabled, and nothing in this class enables it.
    _menuAbortUpdateProject.setEnabled(false);

    super.add(_menuAbortUpdateProject);
  }
}
