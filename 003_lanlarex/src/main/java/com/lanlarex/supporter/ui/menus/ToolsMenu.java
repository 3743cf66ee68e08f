/*
 * Builds the Tools menu with two console actions. Open Command Line starts one console with an
 * empty argument. Open Telnet shows a modal unit picker, then starts one console per selected
 * unit, each on its own thread, with the unit's address and port 23 as host.
 */
package com.lanlarex.supporter.ui.menus;

import com.lanlarex.janoslib.net.beacon.JniorInfo;
import com.lanlarex.supporter.AppLogger;
import com.lanlarex.supporter.OpenTelnetConsole;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.ui.dialogs.JniorSelectionDialog;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Handles constructions of the Tools menu.
 *
 */
public class ToolsMenu extends JMenu {

	/**
	 * Create tools menu
	 */
	public ToolsMenu() {
		super("Tools");
		initMenu();
	}

	/**
	 * Initialize tools menu items.
	 */
	private void initMenu() {
		addOpenCommandLine();
		addOpenTelnet();
	}

	private void addOpenCommandLine() {
		JMenuItem menuItem = new JMenuItem("Open Command Line...");
		menuItem.addActionListener(evt -> {
			AppLogger.getLogger().info(String.format("user selected %s", evt.getActionCommand()));

			// Open the console on its own thread.
			Thread tmp = new Thread() {
				@Override
				public void run() {
					OpenTelnetConsole openTelnetConsole = new OpenTelnetConsole("");
					openTelnetConsole.execute();
				}
			};
			tmp.start();
		});

		super.add(menuItem);
	}

	private void addOpenTelnet() {
		JMenuItem menuItem = new JMenuItem("Open Telnet...");
		menuItem.addActionListener(evt -> {
			AppLogger.getLogger().info(String.format("user selected %s", evt.getActionCommand()));
			JniorSelectionDialog dlg = new JniorSelectionDialog(SupporterMain.getMainFrame(), true);
			// The dialog is modal, so setVisible returns only after it closes and the selection
			// can be read straight after.
			dlg.setVisible(true);

			JniorInfo jniors[] = dlg.getSelectedJniors();
			// A null or empty selection opens nothing.
			if (null != jniors && 0 < jniors.length) {
				for (JniorInfo jniorInfo : jniors) {
					// Open a telnet console to each selected unit on its own thread.
					Thread tmp = new Thread() {
						@Override
						public void run() {
							String host = jniorInfo.IpAddress + ":23";
							OpenTelnetConsole openTelnetConsole = new OpenTelnetConsole(host);
							openTelnetConsole.execute();
						}
					};
					tmp.start();
				}
			}
		});

		super.add(menuItem);
	}
}
