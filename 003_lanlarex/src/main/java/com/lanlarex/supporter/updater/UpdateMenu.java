/*
 * Adds an "Update Project" menu to the given menu bar and wires its five items to the tab selected
 * in SupporterMain's tabbed pane. A menu listener sets Close, Publish and Abort each time the menu
 * opens, based on whether the selected tab is an UpdateTab with an update in progress. New and
 * Open create an UpdateProjectFile, wrap it in a new UpdateTab appended to the pane and select it.
 * Close, Publish and Abort act on the selected UpdateTab.
 */
package com.lanlarex.supporter.updater;

import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.beacon.dialogs.JniorSelectionDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Add menu options used during update projects to the supplied menu bar.
 */
public class UpdateMenu {
  private final JMenuBar _menuBar;

  /**
   * Held as fields because the menu listener changes their enabled state; createMenu assigns them
   * before it returns.
   */
  private JMenuItem _menuCloseUpdateProject, _menuPublishUpdateProject, _menuAbortUpdateProject;

  public UpdateMenu(JMenuBar menuBar) {
    _menuBar = menuBar;
    createMenu();
  }

  private void createMenu() {
    JMenu menuUpdate = new JMenu("Update Project");
    _menuBar.add(menuUpdate);

    menuUpdate.addMenuListener(new MenuListener() {
      @Override
      public void menuSelected(MenuEvent e) {

        // Item states are recomputed on every opening, so the states set when the items are
        // created only hold until the menu is first shown.
        JTabbedPane tabbedPane = SupporterMain.getTabPane();
        Component component = tabbedPane.getSelectedComponent();
        if(component instanceof UpdateTab) {
          UpdateTab updateTab = (UpdateTab) component;
          boolean updateProjectRunning = updateTab.isUpdateInProgress();
          // While a run is in progress only Abort is enabled; otherwise Close and Publish are
          // enabled and Abort is not.
          _menuCloseUpdateProject.setEnabled(!updateProjectRunning);
          _menuPublishUpdateProject.setEnabled(!updateProjectRunning);
          _menuAbortUpdateProject.setEnabled(updateProjectRunning);
        } else {
          // Any other tab, or no selected tab at all, disables all three items.
          _menuCloseUpdateProject.setEnabled(false);
          _menuPublishUpdateProject.setEnabled(false);
          _menuAbortUpdateProject.setEnabled(false);
        }
      }

      @Override
      public void menuDeselected(MenuEvent e) {
      }

      @Override
      public void menuCanceled(MenuEvent e) {
      }
    });

    // Create New Update Project menu item
    JMenuItem menuNewUpdateProject = new JMenuItem("Create New Update Project");
    menuNewUpdateProject.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        
          try {
              // Created without a file, unlike Open, which loads one first.
              UpdateProjectFile updateProjectFile = new UpdateProjectFile();

              JTabbedPane tabbedPane = SupporterMain.getTabPane();
              UpdateTab updateTab = new UpdateTab(updateProjectFile);
              String title = String.format("Update - %s", updateProjectFile.getTitle());
              // Inserting at the current tab count appends the tab at the end, and the same index
              // then selects it; e.g. with 3 tabs the new one goes in at index 3.
              int tabCount = tabbedPane.getTabCount();
              tabbedPane.insertTab(title, null, updateTab, title, tabCount);
              tabbedPane.setSelectedIndex(tabCount);
          } catch(Exception ex) {
              // A failure before insertTab leaves the pane unchanged; the stack trace goes to the
              // global logger.
              String stacktrace = ExceptionUtils.getStackTrace(ex);
              Logger.getGlobal().severe(stacktrace);
          }
      }
    });
    menuUpdate.add(menuNewUpdateProject);

    // Create Open Update Project menu item
    JMenuItem menuOpenUpdateProject = new JMenuItem("Open Update Project");
    menuOpenUpdateProject.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setCurrentDirectory(new File(UpdateTab.UPDATE_PROJECTS_FOLDER));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Zip files are offered as a filter, but the all-files filter stays available, so any file
        // can be chosen.
        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("JNIOR Update Project", "zip"));
        fileChooser.setAcceptAllFileFilterUsed(true);
        // Blocks until the dialog closes; any answer other than approve skips the rest.
        int result = fileChooser.showOpenDialog(_menuBar.getRootPane());

        if(result == JFileChooser.APPROVE_OPTION) {

          try {
            File selectedFile = fileChooser.getSelectedFile();
            UpdateProjectFile updateProjectFile = new UpdateProjectFile(selectedFile);
            // The project is loaded before the tab is built, so a read error leaves the pane
            // unchanged.
            updateProjectFile.load();

            JTabbedPane tabbedPane = SupporterMain.getTabPane();
            UpdateTab updateTab = new UpdateTab(updateProjectFile);
            String title = String.format("Update - %s", updateProjectFile.getTitle());
            int tabCount = tabbedPane.getTabCount();
            tabbedPane.insertTab(title, null, updateTab, title, tabCount);
            tabbedPane.setSelectedIndex(tabCount);
          } catch (IOException ex) {
            String stacktrace = ExceptionUtils.getStackTrace(ex);
            Logger.getGlobal().severe(stacktrace);
          }
        }
      }
    });
    menuUpdate.add(menuOpenUpdateProject);

    _menuCloseUpdateProject = new JMenuItem("Close Update Project");
    _menuCloseUpdateProject.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        JTabbedPane tabbedPane = SupporterMain.getTabPane();
        Component component = tabbedPane.getSelectedComponent();
        if(component instanceof UpdateTab) {
          UpdateTab updateTab = (UpdateTab) component;
          // The tab is closed before it is removed from the pane, and SupporterMain is told
          // afterwards.
          updateTab.close();
          tabbedPane.remove(updateTab);
          SupporterMain.INSTANCE.updateClosed();
        } else {
          Logger.getGlobal().severe("Selected tab is not an update tab");
        }
      }
    });
    _menuCloseUpdateProject.setEnabled(false);
    menuUpdate.add(_menuCloseUpdateProject);

    _menuPublishUpdateProject = new JMenuItem("Publish Update Project");
    _menuPublishUpdateProject.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        JTabbedPane tabbedPane = SupporterMain.getTabPane();
        Component component = tabbedPane.getSelectedComponent();
        if(component instanceof UpdateTab) {
          UpdateTab updateTab = (UpdateTab) component;

          JniorSelectionDialog dlg = new JniorSelectionDialog(null, true);
          dlg.setVisible(true);
          // Read right after setVisible returns; a null or empty selection publishes nothing.
          JniorInfo[] selectedJniors = dlg.getSelectedJniors();

          if(null != selectedJniors && 0 < selectedJniors.length) {
              for(JniorInfo selectedRemoteJniorInfo : selectedJniors) {
                  // Each JNIOR is published separately; an IOException for one is logged and the
                  // loop goes on with the next.
                  try {
                      updateTab.publish(selectedRemoteJniorInfo);
                  } catch (IOException ex) {
                      Logger.getLogger(UpdateMenu.class.getName()).log(Level.SEVERE, null, ex);
                  }
              }
          } else {
              Logger.getGlobal().severe("Selected tab is not an update tab");
          }
        }
      }
    });
    menuUpdate.add(_menuPublishUpdateProject);

    _menuAbortUpdateProject = new JMenuItem("Abort Update Project");
    _menuAbortUpdateProject.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        JTabbedPane tabbedPane = SupporterMain.getTabPane();
        Component component = tabbedPane.getSelectedComponent();
        if(component instanceof UpdateTab) {
          UpdateTab updateTab = (UpdateTab) component;
          // Abort acts only on the JNIOR tab selected inside the UpdateTab; with none selected
          // nothing happens.
          JniorUpdateTab jniorUpdateTab = updateTab.getSelectedJniorUpdateTab();
          if(null != jniorUpdateTab) {
            jniorUpdateTab.abort();
          }
        } else {
          Logger.getGlobal().severe("Selected tab is not an update tab");
        }
      }
    });
    // Starts disabled like Close; the menu listener decides its state each time the menu opens.
    _menuAbortUpdateProject.setEnabled(false);
    menuUpdate.add(_menuAbortUpdateProject);
  }
}
