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
  private final JMenuItem _queryAllMenuItem;
  private final JMenuItem _queryMenuItem;
  private final JMenuItem _identifyMenuItem;
  private final JMenuItem _setHostnameMenuItem;

  public UpdateProjectPopupMenu(UpdateProjectTab updateTab) {
    _queryAllMenuItem = new JMenuItem("Add New Step");
    _queryMenuItem = new JMenuItem("Remove Step");
    _identifyMenuItem = new JMenuItem("Move Up");
    _setHostnameMenuItem = new JMenuItem("Move Down");

    // The items must exist before initComponents runs because it uses them. _updateTab is set
    // afterwards, so initComponents must not use it.
    initComponents();

    _updateTab = updateTab;
  }

  private void initComponents() {
    // The popup is at least 200 pixels wide whatever its item labels are; a height of 1 sets no
    // real height limit.
    setMinimumSize(new Dimension(200, 1));
    addPopupMenuListener(new PopupMenuListener() {
      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        System.out.println(String.format("%s popup will become visible", getClass().getName()));

      }

      @Override
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

      }

      @Override
      public void popupMenuCanceled(PopupMenuEvent e) {

      }
    });

    _queryAllMenuItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {

      }
    });
    add(_queryAllMenuItem);
  }

}
