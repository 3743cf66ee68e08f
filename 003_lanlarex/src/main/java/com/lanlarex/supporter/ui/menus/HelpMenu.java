package com.lanlarex.supporter.ui.menus;

import com.lanlarex.janoslib.net.beacon.Beacon;
import com.lanlarex.janoslib.net.beacon.BeaconNetworkInterface;
import com.lanlarex.supporter.ApplicationUpdater;
import com.lanlarex.supporter.NTPClient;
import com.lanlarex.supporter.ShowNetworkInterfacesDialog;
import com.lanlarex.supporter.WebUrlLauncher;
import com.lanlarex.supporter.ui.dialogs.AboutDialog;

import java.awt.Dimension;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Handles construction for the Help menu.
 */
public class HelpMenu extends JMenu {
	/**
	 * Built once per menu so the NTP listener can rewrite their text in place.
	 */
	private final JMenuItem	_ntpTimeMenuItem = new JMenuItem("NTP Sync: ");
	private final JMenuItem	_ntpOffsetMenuItem = new JMenuItem("NTP Offset: ms");
	private final JMenuItem	_ntpElapsedTimeMenuItem = new JMenuItem("NTP elapsed time:");
	
	/**
	 * Create help menu
	 */
	public HelpMenu() {
		super("Help");
		initMenuItems();
	}

	/**
	 * Initialize help menu items
	 */
	private void initMenuItems() {
		// The call order sets the order of items and separators in the menu.
		addShowNetwork();
		super.addSeparator();

		addKnowledgebase();
		addContactUs();
		addJniorCom();
	
		super.addSeparator();

		addShowInterfaces();
		
		super.addSeparator();
		addCheckForUpdate();
		addAbout();
		addNtp();
	}
	
	private void addShowNetwork() {
		JMenuItem menuItem = new JMenuItem("Show Network...");
		menuItem.addActionListener((evt) -> {
			// Modal with no owner frame: setVisible blocks until the dialog closes.
			ShowNetworkInterfacesDialog dialog = new ShowNetworkInterfacesDialog(null, true);
			dialog.setLocationRelativeTo(null);
			dialog.setSize(new Dimension(600, 400));
			dialog.setVisible(true);
		});
		super.add(menuItem);
	}
	
	private void addKnowledgebase() {
		JMenuItem menuItem = new JMenuItem("Knowledgebase...");
		menuItem.addActionListener((evt) -> {
			WebUrlLauncher
		.go("https://vendor.example/supporter-overview/?kb=kb-supporttool,kb-supporter&section=getting%20started");
		});
		super.add(menuItem);
	}
	
	private void addContactUs() {
		JMenuItem menuItem = new JMenuItem("Contact Us...");
		menuItem.addActionListener((evt) -> {
			WebUrlLauncher.go("https://vendor.example/contact");
		});
		super.add(menuItem);
	}
	
	private void addJniorCom() {
		JMenuItem menuItem = new JMenuItem("vendor.example...");
		menuItem.addActionListener((evt) -> {
			WebUrlLauncher.go("https://vendor.example");
		});
		super.add(menuItem);
	}
	
	private void addShowInterfaces() {
		// One item per interface Beacon knows when the menu is built. The list is not refreshed
		// afterwards, and these items have no action.
		for (BeaconNetworkInterface bni : Beacon.getInstance().getNetworkInterfaces()) {
			JMenuItem item = new JMenuItem(bni.getNetworkInterface().toString());
			super.add(item);
		}
	}

	private void addCheckForUpdate() {
		JMenuItem menuItem = new JMenuItem("Check for Update...");
		menuItem.addActionListener((evt) -> {
			ApplicationUpdater.CheckForUpdate(true);
		});
		super.add(menuItem);
	}

	/**
	 * Click the Help menu and display the about dialog
	 */
	private void addAbout() {
		JMenuItem aboutMenuItem = new JMenuItem("About...");
		aboutMenuItem.addActionListener((evt) -> {
			JDialog dialog = new AboutDialog(null, true);
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);
		});
		super.add(aboutMenuItem);
	}

	/**
	 * Keep the NTP menu item texts updated
	 * from the network time protocol client
	 */
	private void addNtp() {
		// Each new HelpMenu registers another listener. The main bar rebuilds its menus on config
		// changes, and the popup builds a new HelpMenu on every click.
		NTPClient.addListener(event->{
			// Values are read from NTPClient on each event, not from the event itself. The offset
			// is shown in ms and the elapsed time in seconds. The event comes on the NTP query's
			// thread, so the items are changed on the event dispatch thread.
			final Date networkTime = NTPClient.getNetworkTime();
			SwingUtilities.invokeLater(() -> {
				_ntpTimeMenuItem.setText("NTP Sync: " + networkTime);
				_ntpOffsetMenuItem.setText("NTP Offset: " + NTPClient.getOffset() + "ms");
				_ntpElapsedTimeMenuItem.setText("NTP elapsed time: " + NTPClient.getElapsedTime() + "s");
			});
		});
		super.add(_ntpTimeMenuItem);
		super.add(_ntpOffsetMenuItem);
		super.add(_ntpElapsedTimeMenuItem);
	}
}
