/*
 * Context menu for a BeaconTab's unit table: each item acts on the rows selected there, either
 * broadcasting a Beacon command (query, hostname, attention reset, reboot) or calling the tab for
 * unit info, credentials, remote files and settings. Just before the popup shows, its listener
 * resets each item's enabled state from the selected-row count and, for one row, from freshly
 * fetched unit info. DHCP and configuration changes run on new threads and follow a get-info,
 * credentials, write order so that each write carries a current nonce.
 */
package com.lanlarex.supporter.beacon;

import com.lanlarex.beacon.Beacon;
import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.beacon.commands.QueryCommand;
import com.lanlarex.beacon.commands.RebootCommand;
import com.lanlarex.beacon.commands.ResetAttentionFlagCommand;
import com.lanlarex.beacon.commands.SetHostnameCommand;
import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.supporter.JniorItem;
import com.lanlarex.supporter.OpenTelnetConsole;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.beacon.dialogs.ConfigurationDialog;
import com.lanlarex.supporter.ui.toasts.InProgressMessageToast;
import com.lanlarex.supporter.ui.toasts.ToastNotifications;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class BeaconPopupMenu extends JPopupMenu {
	private final BeaconTab _beaconTab;
	/**
	 * The items are built once; only their enabled state changes, and it is worked out again every
	 * time the popup is about to show.
	 */
	private final JMenuItem _queryAllMenuItem = new JMenuItem("Query All");
	private final JMenuItem _queryMenuItem = new JMenuItem("Query");
	private final JMenuItem _identifyMenuItem = new JMenuItem("Identify");
	private final JMenuItem _setHostnameMenuItem = new JMenuItem("Set Hostname");
	private final JMenuItem _enableDHCPMenuItem = new JMenuItem("Enable DHCP");
	private final JMenuItem _configurationMenuItem = new JMenuItem("Configuration");
	private final JMenuItem _resetAttentionFlagMenuItem = new JMenuItem("Reset Attention Flag");
	private final JMenuItem _rebootMenuItem = new JMenuItem("Reboot");
	private final JMenuItem _launchDcpMenuItem = new JMenuItem("Launch WebUI...");
	private final JMenuItem _openTelnetMenuItem = new JMenuItem("Open Telnet");
	private final JMenuItem _takeSnapshotMenuItem = new JMenuItem("Take Snapshot...");
	private final JMenuItem _getNetworkCaptureMenuItem = new JMenuItem("Get Network Capture...");
	private final JMenuItem _showJniorsysLogMenuItem = new JMenuItem("Show jniorsys.log");
	private final JMenuItem _showErrorsLogMenuItem = new JMenuItem("Show errors.log");
	private final JMenuItem _showDumpLogMenuItem = new JMenuItem("Show dump.log");
	private final JMenuItem _removeErrorsAndDumpLogMenuItem = new JMenuItem("Remove errors and dump logs");
	
	public BeaconPopupMenu(final BeaconTab beaconTab) {
		// initComponents runs before _beaconTab is assigned; the listeners it registers read
		// _beaconTab only when the popup opens or an item is chosen, by which time it is set.
		initComponents();
		_beaconTab = beaconTab;
	}

	private void initComponents() {
		// Only the 200-pixel width is a real limit; a height of 1 lets the popup grow to fit its
		// items.
		this.setMinimumSize(new Dimension(200,1));
		this.addPopupMenuListener(new PopupMenuListener(){

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				System.out.println(String.format("%s popup will become visible", this.getClass().getName()));
				// Multi-unit actions need at least one selected row, while hostname,
				// configuration and jniorsys.log need exactly one.
				int selectedRowCount = _beaconTab.getSelectedRowCount();
				_identifyMenuItem.setEnabled(0 < selectedRowCount);
				_setHostnameMenuItem.setEnabled(1 == selectedRowCount);
				_configurationMenuItem.setEnabled(1 == selectedRowCount);
				_rebootMenuItem.setEnabled(0 < selectedRowCount);
				_openTelnetMenuItem.setEnabled(0 < selectedRowCount);
				_launchDcpMenuItem.setEnabled(0 < selectedRowCount);
				_showJniorsysLogMenuItem.setEnabled(1 == selectedRowCount);
				// The DHCP, attention and log items are only updated for a single selection. With
				// any other count they are disabled.
				if (1 == selectedRowCount) {
					JniorItem jniorItem = _beaconTab.getSelectedJniorItem();
					JniorInfo jniorInfo = jniorItem.getJniorInfo();
					if (null != jniorInfo) {
						// Refreshing first makes the DHCP and attention checks below use the
						// unit's current state rather than the values kept since the last query.
						_beaconTab.getInfo(jniorInfo);
					}
					// bit 0x02 flags an errors.log, bit 0x20 flags a dump.log
					_enableDHCPMenuItem.setEnabled((1 == selectedRowCount) && !jniorInfo.DhcpEnabled);
					// Any nonzero attention value enables the reset, even when neither log bit is
					// set.
					_resetAttentionFlagMenuItem.setEnabled(0 != jniorInfo.AttentionInfo);
					_showErrorsLogMenuItem.setEnabled(0 != (JniorItem.BEACON_ERRORS & jniorInfo.AttentionInfo));
					_showDumpLogMenuItem.setEnabled(0 != (JniorItem.BEACON_DUMP & jniorInfo.AttentionInfo));
				} else {
					_enableDHCPMenuItem.setEnabled(false);
					_resetAttentionFlagMenuItem.setEnabled(false);
					_showErrorsLogMenuItem.setEnabled(false);
					_showDumpLogMenuItem.setEnabled(false);
				}
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}});
		// Query All ignores the selection, so its enabled state is never changed.
		this.add(_queryAllMenuItem);
		_queryAllMenuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				_beaconTab.queryAll();	
			}});
		this.add(_queryMenuItem);
		_queryMenuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				JniorItem jniorItem = _beaconTab.getSelectedJniorItem();
				JniorInfo jniorInfo = jniorItem.getJniorInfo();
				Beacon.getInstance().broadcastCommand(new QueryCommand(jniorInfo.SerialNumber));
			}});
		this.addSeparator();
		this.add(_identifyMenuItem);
		_identifyMenuItem.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// Identify is sent per selected unit; an exception from one unit ends the
					// loop, so later units are skipped, and it is only printed.
					ArrayList<JniorItem> selectedJniors = _beaconTab.getSelectedJniorItems();
					for(JniorItem jniorItem : selectedJniors) {
						JniorInfo jniorInfo = jniorItem.getJniorInfo();
						_beaconTab.identify(jniorInfo);
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}});
		this.add(_setHostnameMenuItem);
		_setHostnameMenuItem.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				JniorItem jniorItem = _beaconTab.getSelectedJniorItem();
				JniorInfo jniorInfo = jniorItem.getJniorInfo();
				// Fetching info first makes the dialog's default text the unit's current hostname.
				_beaconTab.getInfo(jniorInfo);
				String result = JOptionPane.showInputDialog(_beaconTab,
														            "Enter the hostname for " + jniorInfo.SerialNumber,
														            jniorInfo.Hostname);
				// A cancelled dialog (null) or an unchanged name sends nothing; credentials are
				// asked for only after a new name is entered, and a false result from
				// getJniorInfoCredentials drops the change.
				if ((null != result) && !result.equals(jniorInfo.Hostname)) {
					if (_beaconTab.getJniorInfoCredentials(jniorInfo)) {
					    Beacon.getInstance().broadcastCommand(new SetHostnameCommand(jniorInfo, result));
					}
			    }
			}});
		this.add(_enableDHCPMenuItem);
		_enableDHCPMenuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// setDHCP sleeps and polls for up to about 16 seconds, so the work runs on its own
				// thread instead of blocking the event thread; any failure is only logged.
				new Thread(){
					public void run(){
						try {
							JniorItem jniorItem = _beaconTab.getSelectedJniorItem();
							JniorInfo jniorInfo = jniorItem.getJniorInfo();
							_beaconTab.getInfo(jniorInfo);
							if (_beaconTab.getJniorInfoCredentials(jniorInfo)) {
								setDHCP(jniorInfo, true);
							}
						} catch (Exception e) {
							Logger.getLogger(BeaconPopupMenu.this.getClass().getName()).severe(ExceptionUtils.getStackTrace(e));
						}
					}
				}.start();
			}});
	    this.add(_configurationMenuItem);
	    _configurationMenuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
	    		new Thread(new Runnable(){
	    			public void run() {
	    				try {
	    				    JniorItem jniorItem = _beaconTab.getSelectedJniorItem();
	    				    JniorInfo jniorInfo = jniorItem.getJniorInfo();
	    					_beaconTab.getInfo(jniorInfo);
	    					// The dialog edits a clone, so jniorInfo keeps the pre-edit values for
	    					// the equals check that decides whether anything is written.
	    					JniorInfo jniorInfoClone = jniorInfo.clone();
	    				    JFrame topFrame = (JFrame)SwingUtilities.getWindowAncestor(_beaconTab);
	    				    ConfigurationDialog dlg = new ConfigurationDialog(topFrame, true);
	    				    dlg.setJniorInfo(jniorInfoClone);
	    					dlg.setLocationRelativeTo(null);
	    					dlg.setVisible(true);
	    					jniorInfoClone = dlg.getJniorInfo();
	    					// A null result from the dialog, or a copy equal to the original,
	    					// writes nothing.
	    					if (null != jniorInfoClone) {
	    						if (!jniorInfoClone.equals(jniorInfo)) {
	    							if (_beaconTab.getJniorInfoCredentials(jniorInfo)) {
	    								// refresh the nonce before each write
	    								_beaconTab.getInfo(jniorInfo);
	    								// Nonce and credentials come from jniorInfo, which
	    								// getJniorInfoCredentials and getInfo have just updated;
	    								// the clone was taken before they were filled in.
	    								jniorInfoClone.Nonce = jniorInfo.Nonce;
	    								jniorInfoClone.UserName = jniorInfo.UserName;
	    								jniorInfoClone.Password = jniorInfo.Password;
		    							Thread.sleep(1000);
		    							// Settings and DHCP are written in two separate steps,
		    							// each after a one-second pause, and the second takes its
		    							// own nonce from another getInfo call instead of reusing
		    							// the one sent with setInfo.
		    							_beaconTab.setInfo(jniorInfoClone);
			    						_beaconTab.getInfo(jniorInfo);
			    						jniorInfoClone.Nonce = jniorInfo.Nonce;
		    							Thread.sleep(1000);
		    							_beaconTab.setDhcp(jniorInfoClone);
	    							}
	    						}
	    					}
	    				} catch (Exception e) {
	    					Logger.getLogger(BeaconPopupMenu.this.getClass().getName()).severe(ExceptionUtils.getStackTrace(e));
	    				}
	    			}}).start();
			}});
	    
	    this.add(_resetAttentionFlagMenuItem);
	    _resetAttentionFlagMenuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
			    JniorItem jniorItem = _beaconTab.getSelectedJniorItem();
			    JniorInfo jniorInfo = jniorItem.getJniorInfo();
				// Info is refreshed before credentials are requested, as in the other write
				// actions, so the command carries current unit data.
				_beaconTab.getInfo(jniorInfo);
				if (_beaconTab.getJniorInfoCredentials(jniorInfo)) {
				    Beacon.getInstance().broadcastCommand(new ResetAttentionFlagCommand(jniorInfo));
				}
			}});
	    
	    this.add(_rebootMenuItem);
	    _rebootMenuItem.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// Each selected unit gets its own confirmation; answering No skips only that
					// unit, and the loop goes on with the rest.
					ArrayList<JniorItem> selectedJniors = _beaconTab.getSelectedJniorItems();
					for(JniorItem jniorItem : selectedJniors) {
						JniorInfo jniorInfo = jniorItem.getJniorInfo();
						_beaconTab.getInfo(jniorInfo);
						int result = JOptionPane.showConfirmDialog(_beaconTab,
																   "Are you sure you want to reboot " + jniorInfo.SerialNumber, "Confirm Reboot",
																   JOptionPane.YES_NO_OPTION);
				
						if (result == JOptionPane.YES_OPTION) {
							if (_beaconTab.getJniorInfoCredentials(jniorInfo)) {
								Beacon.getInstance().broadcastCommand(new RebootCommand(jniorInfo));
								// Status is marked locally right after the broadcast; nothing here
								// waits for the unit to confirm the reboot.
								jniorInfo.Status = JniorInfo.REBOOT_REQUESTED;
							}
						}

					}
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}});
	    this.addSeparator();
	    this.add(_launchDcpMenuItem);
	    _launchDcpMenuItem.addActionListener(new ActionListener() {

	    	@Override
	    	public void actionPerformed(ActionEvent e) {
	    		URI uri = null;

	    		try {
	    			// Opens one browser page per selected unit, addressed by its IP. The try wraps
	    			// the whole loop, so a bad address or a browser failure stops the remaining
	    			// units; uri is declared outside it so the IOException message can name the
	    			// address that failed.
	    			ArrayList<JniorItem> selectedJniors = _beaconTab.getSelectedJniorItems();
	    			for(JniorItem jniorItem : selectedJniors) {
	    				String url = "http://jnior:jnior@" + jniorItem.getIpAddress();
	    				uri = new URI(url);
	    				Desktop.getDesktop().browse(uri);
	    			}	
	    		} catch(IOException ioe){
		    			System.out.println("The system cannot find the " + uri + " file specified");
		    	} catch(URISyntaxException use){
		    			System.out.println("Illegal character in path");
		    	}
	    	}});
	    this.add(_openTelnetMenuItem);
	    _openTelnetMenuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				try {
					ArrayList<JniorItem> selectedJniors = _beaconTab.getSelectedJniorItems();
					for(JniorItem jniorItem : selectedJniors) {
						final JniorInfo jniorInfo = jniorItem.getJniorInfo();
						// Each unit gets its own thread, so one console's execute holds up neither
						// the others nor the event thread; jniorInfo is final so the anonymous
						// thread can capture it.
						new Thread(){
							public void run(){
								OpenTelnetConsole openTelnetConsole = new OpenTelnetConsole(jniorInfo.IpAddress);
								openTelnetConsole.execute();
							}
						}.start();
					}
				} catch (Exception e) {
					Logger.getLogger(this.getClass().getName()).severe(ExceptionUtils.getStackTrace(e));
				}
			}});
	    this.add(_takeSnapshotMenuItem);
	    _takeSnapshotMenuItem.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// A snapshot is started for every selected unit, and only after the loop does the
				// view switch, once, to the snapshot tab.
				ArrayList<JniorItem> selectedJniors = _beaconTab.getSelectedJniorItems();
				for(JniorItem jniorItem : selectedJniors) {
					JniorInfo jniorInfo = jniorItem.getJniorInfo();
					SupporterMain.SNAPSHOT_TAB.startSnapshot(jniorInfo);
				}
				JTabbedPane tabbedPane = SupporterMain.getTabPane();
				tabbedPane.setSelectedComponent(SupporterMain.SNAPSHOT_TAB);
	    	}});
	    this.add(_getNetworkCaptureMenuItem);
	    _getNetworkCaptureMenuItem.addActionListener(new ActionListener(){
	    	@Override
			public void actionPerformed(ActionEvent arg0) {
				JniorItem jniorItem = _beaconTab.getSelectedJniorItem();
				// Only the single selected unit is used, converted to the janoslib JniorInfo type
				// that DoGetNetworkCapture takes.
				DoGetNetworkCapture doGetNetworkCapture = new DoGetNetworkCapture(jniorItem.getJniorInfo().toJanoslibJniorInfo());
				// The progress toast is shown before execute, so it tracks the capture from the start.
				ToastNotifications.getInstance().display(new InProgressMessageToast(doGetNetworkCapture));
				doGetNetworkCapture.execute();
			}
	    });
	    this.addSeparator();
	    this.add(_showJniorsysLogMenuItem);
	    _showJniorsysLogMenuItem.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					JniorItem jniorItem = _beaconTab.getSelectedJniorItem();
				    JniorInfo jniorInfo = jniorItem.getJniorInfo();
				    // Both the .bak file and the live log are requested, in that array order.
				    _beaconTab.retrieveAndDisplayRemoteFiles(jniorInfo, new String[] {"jniorsys.log.bak", "jniorsys.log"}, true);
				} catch (IOException ex) {
					Logger.getLogger(BeaconTab.class.getName()).severe(String.format("error getting jniorsys.log: %s", ExceptionUtils.getStackTrace(ex)));
				}
			}});
	    this.add(_showErrorsLogMenuItem);
	    _showErrorsLogMenuItem.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					JniorItem jniorItem = _beaconTab.getSelectedJniorItem();
				    JniorInfo jniorInfo = jniorItem.getJniorInfo();
				    _beaconTab.retrieveAndDisplayRemoteFiles(jniorInfo, new String[] {"errors.log.bak", "errors.log"}, true);
				} catch (IOException ex) {
					Logger.getLogger(BeaconTab.class.getName()).severe(String.format("error getting errors.log: %s", ExceptionUtils.getStackTrace(ex)));
				}
			}});
	    this.add(_showDumpLogMenuItem);
	    _showDumpLogMenuItem.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					JniorItem jniorItem = _beaconTab.getSelectedJniorItem();
				    JniorInfo jniorInfo = jniorItem.getJniorInfo();
				    // Unlike the jniorsys.log and errors.log items, the dump log is requested with
				    // false as the last argument.
				    _beaconTab.retrieveAndDisplayRemoteFiles(jniorInfo, new String[] {"dump.log.bak", "dump.log"}, false);
				} catch (IOException ex) {
					Logger.getLogger(BeaconTab.class.getName()).severe(String.format("error getting dump.log: %s", ExceptionUtils.getStackTrace(ex)));
				}
			}});
	    this.add(_removeErrorsAndDumpLogMenuItem);
	    _removeErrorsAndDumpLogMenuItem.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					JniorItem jniorItem = _beaconTab.getSelectedJniorItem();
				    JniorInfo jniorInfo = jniorItem.getJniorInfo();
					// The dialog offers OK and Cancel; in JOptionPane OK_OPTION has the same value
					// as YES_OPTION, so pressing OK passes the check below.
					int result = JOptionPane.showConfirmDialog(_beaconTab,
															   "Would you like to remove the errors and dump log files?",
															   "Remove the errors and dump log files?",
															   JOptionPane.OK_CANCEL_OPTION, 
															   JOptionPane.QUESTION_MESSAGE);
			
					if (result == JOptionPane.YES_OPTION) {
						boolean fileRemoved = _beaconTab.removeRemoteFiles(jniorInfo, new String[] {"errors.log", "dump.log"});
						if (!fileRemoved) {
							JOptionPane.showMessageDialog(_beaconTab,
		 					        					  "There was an error trying to remove the errors and dump logs files",
		 					        					  "Error removing the errors and dump logs files?",
		 					        					  JOptionPane.ERROR_MESSAGE);
						}
						else {
							// Both log bits are cleared locally once the files are gone. If they
							// were the only bits set, AttentionInfo drops to 0 and the reset
							// command is broadcast; if any other bit is still set, no reset is
							// sent.
							jniorInfo.AttentionInfo &= ~(JniorItem.BEACON_ERRORS | JniorItem.BEACON_DUMP);
							if (0 == jniorInfo.AttentionInfo) {
								Beacon.getInstance().broadcastCommand(new ResetAttentionFlagCommand(jniorInfo));
							}	
						}
					}
				} catch (IOException ex) {
					Logger.getLogger(BeaconTab.class.getName()).severe(String.format("error getting errors.log: %s", ExceptionUtils.getStackTrace(ex)));
				}
			}});
	    
	}
	
	/**
	 * Sets DHCP on the unit, then polls for its address to change. The timeout is checked before
	 * each 2-second sleep, so with the 15000 ms limit the loop runs at most 8 times (starting near
	 * 0, 2, ..., 14 s) and can last about 16 s; it stops early at the first getInfo that reports
	 * an IpAddress different from the one saved before the write.
	 */
	private void setDHCP(JniorInfo jniorInfo, boolean enabled) throws InterruptedException {
		jniorInfo.DhcpEnabled = enabled;
		String ipAddress = jniorInfo.IpAddress;
		_beaconTab.setDhcp(jniorInfo);
		// poll until the unit reports a new address or the timeout expires
		long timeout = System.currentTimeMillis() + 15000;
		while(System.currentTimeMillis() < timeout) {
			Thread.sleep(2000);
			_beaconTab.getInfo(jniorInfo);
			if (!ipAddress.equals(jniorInfo.IpAddress)) {
				break;
			}
		}
	}
}
