/*
 * Builds a Device File menu and attaches it to the given menu bar during construction. Its five
 * items are created as fields and added in order: Open Local File, Open Remote File, Save, Save As
 * and Close, with Save and Save As starting disabled. Close removes the selected tab from the main
 * tab pane when that tab is a MacroTab.
 */
package com.lanlarex.supporter.cinema.device;

import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.cinema.MenuAdapter;
import com.lanlarex.supporter.cinema.macro.MacroTab;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.event.MenuEvent;

public class DeviceFileMenu extends JMenu
{
    /**
     * Kept only for the add call in the constructor.
     */
    private final JMenuBar _menuBar;
    /**
     * Held as fields so each item can be reached after it is added, e.g. to change its enabled
     * state.
     */
    private final JMenuItem _openLocalFileMenuItem = new JMenuItem("Open Local File");
    private final JMenuItem _openRemoteFileMenuItem = new JMenuItem("Open Remote File");
    private final JMenuItem _saveMenuItem = new JMenuItem("Save");
    private final JMenuItem _saveAsMenuItem = new JMenuItem("Save As");
    private final JMenuItem _closeFileMenuItem = new JMenuItem("Close");

    public DeviceFileMenu(JMenuBar menuBar)
    {
        super("Device File");
        _menuBar = menuBar;
        // The menu adds itself to the bar here, so constructing it is enough to make it appear in
        // the bar.
        _menuBar.add(this);

        createMenu();
    }

    private void createMenu()
    {
        addOpenLocalFileMenuItem();
        addOpenRemoteFileMenuItem();
        addSaveMenuItem();
        addSaveAsMenuItem();
        addCloseMenuItem();

        // The menu listener is attached last, after all items are in place.
        addMenuListener();
    }

    private void addOpenLocalFileMenuItem()
    {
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
        // Added disabled.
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
        // Added disabled, like Save.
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
                JTabbedPane tabbedPane = SupporterMain.getTabPane();
                // getSelectedComponent returns null when no tabs are open; null fails the
                // instanceof test, so that case is logged too.
                Component component = tabbedPane.getSelectedComponent();
                // Only a MacroTab is removed. Any other selected tab stays open and a severe
                // message is logged.
                if(component instanceof MacroTab)
                {
                    // remove(Component) removes the whole tab holding this component.
                    tabbedPane.remove(component);
                }
                else
                {
                    Logger.getLogger(DeviceFileMenu.class.getName()).severe("Selected tab is not a Macro File tab");
                }
            }
        });
    }

    private void addMenuListener()
    {
        super.addMenuListener(new MenuAdapter()
        {
            // menuSelected runs each time the menu is opened.
            @Override
            public void menuSelected(MenuEvent e)
            {
            }
        });
    }
}
