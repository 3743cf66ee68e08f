/*
 * Builds the Tools menu from a cinema tools submenu, then a separator, then the telnet item, in
 * that order.
 */
package com.lanlarex.supporter;

import com.lanlarex.supporter.cinema.CinemaToolsMenu;

import javax.swing.JMenu;

public class ToolsMenu extends JMenu
{
    public ToolsMenu()
    {
        super("Tools");
        this.initMenuItems();
    }
    
    private void initMenuItems()
    {
        super.add(new CinemaToolsMenu());
        super.addSeparator();
        super.add(new OpenTelnetMenuItem());
    }
}
