/*
 * Holds step actions for one UpdateProjectTab. The constructor builds four menu items, and
 * initComponents sets a 200-pixel minimum width, prints a line when the popup is about to show and
 * adds the add-step item to the menu.
 */
package com.lanlarex.supporter.updater;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Right-click menu for an update project tab.
 */
public class UpdateProjectPopupMenu extends JPopupMenu {
  private final UpdateProjectTab _updateTab;
  private final JMenuItem _addStepMenuItem;
  private final JMenuItem _removeStepMenuItem;
  private final JMenuItem _moveUpMenuItem;
  private final JMenuItem _moveDownMenuItem;

  public UpdateProjectPopupMenu(UpdateProjectTab updateTab) {
    _addStepMenuItem = new JMenuItem("Add New Step");
    _removeStepMenuItem = new JMenuItem("Remove Step");
    _moveUpMenuItem = new JMenuItem("Move Up");
    _moveDownMenuItem = new JMenuItem("Move Down");

    // The items must exist before this call, because initComponents attaches a listener to
    // _addStepMenuItem and adds it. _updateTab is assigned afterwards, so initComponents cannot
    // read it.
    initComponents();

    _updateTab = updateTab;
  }

  private void initComponents() {
    // Sets a minimum width of 200 pixels; the height of 1 sets almost no minimum height.
    setMinimumSize(new Dimension(200, 1));
    addPopupMenuListener(new PopupMenuListener() {
      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // getClass() here is the anonymous listener's class, not the popup menu's.
        System.out.println(String.format("%s popup will become visible", getClass().getName()));

      }

      @Override
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

      }

      @Override
      public void popupMenuCanceled(PopupMenuEvent e) {

      }
    });

    _addStepMenuItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {

      }
    });
    add(_addStepMenuItem);
  }

}
