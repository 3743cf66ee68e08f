/*
 * Builds a popup menu for an UpdateTab with a minimum width of 200 pixels and a listener that
 * prints a line to standard output each time the popup is about to appear.
 */
package com.lanlarex.supporter.updater;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class UpdatePopupMenu extends JPopupMenu{

  private final UpdateTab _updateTab;

  private final JMenuItem _addStepMenuItem = new JMenuItem("Add New Step");
  private final JMenuItem _removeStepMenuItem = new JMenuItem("Remove Step");
  private final JMenuItem _moveUpMenuItem = new JMenuItem("Move Up");
  private final JMenuItem _moveDownMenuItem = new JMenuItem("Move Down");

  public UpdatePopupMenu(UpdateTab updateTab) {
    initComponents();
    _updateTab = updateTab;
  }

  private void initComponents() {
    // The height of 1 leaves the height to the items.
    setMinimumSize(new Dimension(200, 1));
    this.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
      public void popupMenuWillBecomeVisible(
        javax.swing.event.PopupMenuEvent e) {
        // getClass() here belongs to the anonymous listener, so the printed name is that inner
        // class, not UpdatePopupMenu.
        System.out.println(String.format("%s popup will become visible",getClass().getName()));
      }

      public void popupMenuWillBecomeInvisible(
        javax.swing.event.PopupMenuEvent e) {
      }

      public void popupMenuCanceled(
        javax.swing.event.PopupMenuEvent e) {
      }
    });
    _addStepMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        
      }
    });
    add(_addStepMenuItem);

  }
}
