/*
 * Builds the Options menu: a Beacon submenu with two checkboxes, a separator, then three display
 * checkboxes added directly to this menu. Every checkbox is seeded from the stored setting when
 * built. Each toggle logs the action command to the main menu logger and writes the new state back
 * to GeneralConfig or BeaconConfig. MainMenu reads the three display settings when it rebuilds
 * after a GeneralConfig change.
 */
package com.lanlarex.supporter.ui.menus;

import com.lanlarex.supporter.config.BeaconConfig;
import com.lanlarex.supporter.config.GeneralConfig;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

/**
 * Handles construction of the Options menu.
 *
 */
public class OptionsMenu extends JMenu {
	private final JMenu _generalMenu = new JMenu("General");
	private final JMenu _beaconMenu = new JMenu("Beacon");

	/**
	 * Create options menu.
	 */
	public OptionsMenu() {
		super("Options");
		initMenu();
	}

	private void initMenu() {
		addBeaconMenu();
		super.addSeparator();
		addGeneralMenu();
	}

	private void addGeneralMenu() {
		showIconsInMenuMenuItem();
		showIconsWithTextMenuItem();
		showCinemaMenuItem();
	}

	private void showIconsInMenuMenuItem() {
		// The true passed to the constructor is replaced at once by setState, so the shown state
		// comes from GeneralConfig.
		JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem("Show Icons in Main Menu", true);
		menuItem.setState(GeneralConfig.getMainMenuUseIcons());
		menuItem.addActionListener(evt -> {
			MainMenu.MENU_LOGGER.info(String.format("user selected %s", evt.getActionCommand()));
			// The checkbox has already toggled when the action fires, so getState returns the new
			// value to store.
			GeneralConfig.setMainMenuUseIcons(menuItem.getState());
		});

		super.add(menuItem);
	}
	
	private void showIconsWithTextMenuItem() {
		JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem("Show Text with Icons", true);
		menuItem.setState(GeneralConfig.getIconsWithText());
		menuItem.addActionListener(evt -> {
			MainMenu.MENU_LOGGER.info(String.format("user selected %s", evt.getActionCommand()));
			GeneralConfig.setIconsWithText(menuItem.getState());
		});

		super.add(menuItem);
	}
	
	private void showCinemaMenuItem() {
		JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem("Show Cinema Dropdown in Main Menu", true);
		menuItem.setState(GeneralConfig.getShowCinemaInMainMenu());
		menuItem.addActionListener(evt -> {
			MainMenu.MENU_LOGGER.info(String.format("user selected %s", evt.getActionCommand()));
			boolean state = menuItem.getState();
			GeneralConfig.setShowCinemaInMainMenu(state);
		});

		super.add(menuItem);
	}

	private void addBeaconMenu() {
		super.add(_beaconMenu);

		showFullOsVersionMenuItem();
		doubleClickLaunchesTelnetMenuItem();
	}

	private void showFullOsVersionMenuItem() {
		JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem("Show Full OS Version", true);
		menuItem.setState(GeneralConfig.getShowFullOsVersion());
		menuItem.addActionListener(evt -> {
			MainMenu.MENU_LOGGER.info(String.format("user selected %s", evt.getActionCommand()));
			// Although it sits in the Beacon submenu, this setting is stored in GeneralConfig,
			// while the other Beacon item uses BeaconConfig.
			GeneralConfig.setShowFullOsVersion(menuItem.getState());
		});

		_beaconMenu.add(menuItem);
	}

	private void doubleClickLaunchesTelnetMenuItem() {
		JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem("Double Click Opens Console", true);
		menuItem.setState(BeaconConfig.getDoubleClickOpensConsoleSession());
		menuItem.addActionListener(evt -> {
			MainMenu.MENU_LOGGER.info(String.format("user selected %s", evt.getActionCommand()));
			BeaconConfig.setDoubleClickOpensConsoleSession(menuItem.getState());
		});

		_beaconMenu.add(menuItem);
	}

}
