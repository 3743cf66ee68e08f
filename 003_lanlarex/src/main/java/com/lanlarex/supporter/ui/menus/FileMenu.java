/*
 * Builds the File menu: two items that open fixed directories in the desktop's file browser, a
 * separator, and Exit, which hands shutdown to the application's main instance. When an open call
 * throws, the action logs the stack trace and posts an error notification. A menu listener
 * re-checks the old tool directory each time the menu opens and enables that item only if the
 * directory exists.
 */
package com.lanlarex.supporter.ui.menus;

import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.supporter.Constants;
import com.lanlarex.supporter.NotificationCollection;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.cinema.MenuAdapter;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;

/**
 * Handles menu construction for the File menu.
 *
 */


public class FileMenu extends JMenu {

	/**
	 * Kept as a field because the menu listener changes its enabled state after construction.
	 */
	private JMenuItem	_openOldJniorSupportToolDirectoryMenuItem;
	/**
	 * Create file menu
	 */
	public FileMenu() {
		super("File");
		createMenu();
	}

	/**
	 * Initialize File menu.
	 */
	private void createMenu() {
		addOpenJniorSupporterDirectoryMenuItem();
		addOpenJniorSupportToolDirectoryMenuItem();
		
		super.addSeparator();
		addExitMenuItem();
		
		// Registered last, after the items exist, since its handler uses the field set by
		// addOpenJniorSupportToolDirectoryMenuItem.
		addMenuListener();
	}
	
	/**
	 * Add the menu item that opens the Supporter directory
	 */
	private void addOpenJniorSupporterDirectoryMenuItem() {
		JMenuItem menuItem = new JMenuItem("Open Jnior Supporter Directory...");
		menuItem.addActionListener((evt)->{
			try {
				Desktop.getDesktop().open(new File(Constants.SUPPORTER_DIRECTORY));
			}
			catch(IOException ex) {
				// A failure is reported twice: the full trace goes to the global logger and a
				// message goes to the notification list shown in the UI.
				String stacktrace = ExceptionUtils.getStackTrace(ex);
				Logger.getGlobal().severe(stacktrace);
				NotificationCollection.addError("Error opening the JNIOR Supporter Directory", ex);
			}
		});
		super.add(menuItem);
	}

	private void addOpenJniorSupportToolDirectoryMenuItem() {
		_openOldJniorSupportToolDirectoryMenuItem = new JMenuItem("Open Old Jnior Support Tool Directory... ");
		_openOldJniorSupportToolDirectoryMenuItem.addActionListener((evt)->{
			try {
				Desktop.getDesktop().open(new File(Constants.JNIOR_SUPPORT_TOOL_DIRECTORY));
			}
			catch(IOException ex) {
				String stacktrace = ExceptionUtils.getStackTrace(ex);
				Logger.getGlobal().severe(stacktrace);
				NotificationCollection.addError("Error opening the JNIOR Supporter Directory", ex);
			}
		});
		super.add(_openOldJniorSupportToolDirectoryMenuItem);
	}

	/**
	 * Click the File menu and set to exit
	 */
	private void addExitMenuItem() {
		JMenuItem menuFileExit = new JMenuItem("Exit");
		menuFileExit.addActionListener((evt)->{
			SupporterMain.getInstance().tryExit();
		});
		super.add(menuFileExit);
	}

	/**
	 * Initialize File menu listeners.
	 */
	private void addMenuListener() {
		super.addMenuListener(new MenuAdapter(){
			@Override
			public void menuSelected(MenuEvent e) {
				
				// Checked on every menu selection rather than once at startup, so the item follows
				// the directory appearing or being deleted while the program runs.
				File jniorSupportToolDirectoryFile = new File(Constants.JNIOR_SUPPORT_TOOL_DIRECTORY);
				_openOldJniorSupportToolDirectoryMenuItem.setEnabled(jniorSupportToolDirectoryFile.exists());
			}
		});
	}
}
