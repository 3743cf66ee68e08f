/*
 * Popup holding File, Options, Tools, Cinema and Help submenus, opened from the icon bar's menu
 * button. Cinema is always included, and global UIManager submenu offsets are set first.
 */
package com.lanlarex.supporter.ui.menus;

import com.lanlarex.supporter.cinema.CinemaMenu;

import javax.swing.JPopupMenu;
import javax.swing.UIManager;

public class MainPopupMenu extends JPopupMenu{

	public MainPopupMenu() {
		UIManager.put("Menu.submenuPopupOffsetX",-2);
		UIManager.put("Menu.submenuPopupOffsetY",2);
		
		super.add(new FileMenu());
		super.add(new OptionsMenu());
		super.add(new ToolsMenu());
		super.add(new CinemaMenu());
		super.add(new HelpMenu());
	}
}
