/*
 * Builds the "Beacon" menu, adds it to the given menu bar while it is constructed, and sends its
 * items to the BeaconTab passed in. Query All and Resize Columns always call that tab. Query
 * broadcasts a QueryCommand for the tab's selected unit, and each time the menu opens it is
 * enabled only when the shown tab is a BeaconTab with at least one unit selected.
 */
package com.lanlarex.supporter.beacon;

import com.lanlarex.beacon.Beacon;
import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.beacon.commands.QueryCommand;
import com.lanlarex.supporter.JniorItem;
import com.lanlarex.supporter.SupporterMain;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The Beacon Menu.
 * 
 */
public class BeaconMenu extends JMenu {

	private final JMenuBar _menuBar;
	private final BeaconTab _beaconTab;
	private JMenuItem _menuQuery;
	
	public BeaconMenu(JMenuBar menuBar, BeaconTab beaconTab) {
		super("Beacon");
		_menuBar = menuBar;
		_beaconTab = beaconTab;
		// Runs after both fields are set, because createMenu adds this menu to _menuBar at once
		// and the listeners later read _beaconTab.
		createMenu();
	}

	private void createMenu() {
		_menuBar.add(this);
		
		super.addMenuListener(new MenuListener() {

		    @Override
		    public void menuCanceled(MenuEvent e) {
		    }

		    @Override
		    public void menuDeselected(MenuEvent e) {
		    }

		    @Override
		    public void menuSelected(MenuEvent e) {
		    	// The check uses whatever tab the application's tab pane shows, not _beaconTab, so
		    	// Query is disabled while another tab is in front. _menuQuery is assigned further
		    	// down in createMenu, before the user can open the menu.
		    	JTabbedPane tabbedPane = SupporterMain.getTabPane();
		    	Component component = tabbedPane.getSelectedComponent();
		    	if (component instanceof BeaconTab) {
		    		BeaconTab beaconTab = (BeaconTab)component;
			    	boolean selectedJniors = (0 < beaconTab.selectedJniorCount());
			    	_menuQuery.setEnabled(selectedJniors);		    		
		    	}
		    	else {
		    		_menuQuery.setEnabled(false);
		    	}
		    }
		});
		
	    JMenuItem menuQueryAll = new JMenuItem("Query All");
	    menuQueryAll.addActionListener(new java.awt.event.ActionListener() {
	        public void actionPerformed(java.awt.event.ActionEvent e) {
	            _beaconTab.queryAll();
	        }
	    });
		super.add(menuQueryAll);

	    _menuQuery = new JMenuItem("Query");
	    _menuQuery.addActionListener(new java.awt.event.ActionListener() {
	        public void actionPerformed(java.awt.event.ActionEvent e) {
		        JniorItem jniorItem = _beaconTab.getSelectedJniorItem();
		        JniorInfo jniorInfo = jniorItem.getJniorInfo();
		        // The command holds only the unit's serial number and goes out as a broadcast, not
		        // to a single address.
		        Beacon.getInstance().broadcastCommand(new QueryCommand(jniorInfo.SerialNumber));
	        }
	    });
		super.add(_menuQuery);

	    super.addSeparator();
	    
		addResizeColumnsMenuItem();
	}

	private void addResizeColumnsMenuItem() {
		JMenuItem resizeColumnsMenuItem = new JMenuItem("Resize Columns");
		resizeColumnsMenuItem.addActionListener(new java.awt.event.ActionListener() {
	        public void actionPerformed(java.awt.event.ActionEvent e) {
	        	_beaconTab.resizeTableColumns();
	        }
	    });
		super.add(resizeColumnsMenuItem);
	}
}
