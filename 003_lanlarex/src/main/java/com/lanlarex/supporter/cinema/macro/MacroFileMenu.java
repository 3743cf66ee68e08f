/*
 * Builds the Macro File menu and adds it to the given menu bar during construction, so creating
 * the object is enough to make the menu appear. Items are added in a fixed order (open local, open
 * remote, save, save as, close), each with its own action listener. The two save items start
 * disabled. The close item works on the application-wide tab pane obtained from
 * SupporterMain.getTabPane.
 */
package com.lanlarex.supporter.cinema.macro;

import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.cinema.MenuAdapter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.event.MenuEvent;

public class MacroFileMenu extends JMenu
{

    private final JMenuBar _menuBar;

    private final JMenuItem _openLocalFileMenuItem = new JMenuItem("Open Local File");
    private final JMenuItem _openRemoteFileMenuItem = new JMenuItem("Open Remote File");

    private final JMenuItem _saveMenuItem = new JMenuItem("Save");
    private final JMenuItem _saveAsMenuItem = new JMenuItem("Save As");

    private final JMenuItem _closeFileMenuItem = new JMenuItem("Close");

    public MacroFileMenu(JMenuBar menuBar)
    {
        super("Macro File");
        _menuBar = menuBar;
        // The menu joins the bar before its items exist. Items added afterwards still appear,
        // because this JMenu is the container they go into.
        _menuBar.add(this);

        createMenu();
    }

    /**
     * The order of these calls sets the top-to-bottom order of the items in the menu.
     */
    private void createMenu()
    {
        addOpenLocalFileMenuItem();
        addOpenRemoteFileMenuItem();

        addSaveMenuItem();
        addSaveAsMenuItem();

        addCloseMenuItem();

        addMenuListener();
    }

    private void addOpenLocalFileMenuItem()
    {
        // super.add places the item at the end of this menu's popup, so call order decides
        // position.
        super.add(_openLocalFileMenuItem);

        _openLocalFileMenuItem.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
            }
        });
    }

    private void addOpenRemoteFileMenuItem()
    {
        super.add(_openRemoteFileMenuItem);

        _openRemoteFileMenuItem.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
            }
        });
    }

    private void addSaveMenuItem()
    {
        super.add(_saveMenuItem);
        // Save starts disabled and can be chosen only after some caller enables it.
        _saveMenuItem.setEnabled(false);
        
        _saveMenuItem.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
            }
        });
    }

    private void addSaveAsMenuItem()
    {
        super.add(_saveAsMenuItem);
        // Save As starts disabled in the same way as Save.
        _saveAsMenuItem.setEnabled(false);

        _saveAsMenuItem.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
            }
        });
    }

    private void addCloseMenuItem()
    {
        super.add(_closeFileMenuItem);

        _closeFileMenuItem.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Only a selected MacroTab is closed. With any other tab, or no selection (null
                // fails instanceof), the tab stays and a severe message is logged.
                JTabbedPane tabbedPane = SupporterMain.getTabPane();
                Component component = tabbedPane.getSelectedComponent();
                if(component instanceof MacroTab)
                    tabbedPane.remove(component);
                else
                    Logger.getLogger(MacroFileMenu.class.getName()).severe("Selected tab is not a Macro File tab");
            }
        });
    }

    private void addMenuListener()
    {
        super.addMenuListener(new MenuAdapter()
        {
            @Override
            public void menuSelected(MenuEvent e)
            {
            }

        });
    }
}
