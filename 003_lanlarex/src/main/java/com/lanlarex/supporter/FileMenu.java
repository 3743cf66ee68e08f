/*
 * Builds a "File" menu that adds itself to the given menu bar and holds two items, "Open Update
 * Project" and "Exit", split by a separator. Each item's click is re-fired from this menu as an
 * ActionEvent whose command names the choice, so a listener added to the menu can switch on the
 * command string.
 */
package com.lanlarex.supporter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class FileMenu extends JMenu {

    private final JMenuBar _menuBar;

    public FileMenu(JMenuBar menuBar) {
        super("File");
        _menuBar = menuBar;
        // Because the menu registers with the bar inside its constructor, callers need not add it
        // themselves.
        _menuBar.add(this);
        createMenu();
    }

    private void createMenu() {
        addOpenUpdateProjectMenuItem();
        super.addSeparator();
        addExitMenuItem();
    }

    private void addOpenUpdateProjectMenuItem() {
        JMenuItem openUpdateProjectMenuItem = new JMenuItem("Open Update Project");
        openUpdateProjectMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Listeners on this menu must match the command string "OpenUpdateProject". The
                // event's source is this anonymous listener, not the menu item.
                fireActionPerformed( new ActionEvent(this, e.getID(), "OpenUpdateProject"));
            }
        });
        super.add(openUpdateProjectMenuItem);
    }

    private void addExitMenuItem() {
        JMenuItem menuFileExit = new JMenuItem("Exit");
        menuFileExit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireActionPerformed( new ActionEvent(this, e.getID(), "Exit"));
            }
        });
        super.add(menuFileExit);
        
    }
}
