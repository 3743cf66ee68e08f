/*
 * Builds the right-click menu for the beacon table of discovered units and wires its items to
 * actions on the selected rows, reaching the table, its selection and its protocol helpers through
 * one BeaconTab. Just before each opening, a PopupMenuListener enables, disables, shows or hides
 * items from the selection count, the selected unit's attention bits and its model string, and
 * from a modifier flag that setCtrlDown stores. show records the click point, which Copy Field
 * reads later. Most actions read the selection, then send beacon commands through the Beacon
 * singleton, call BeaconTab helpers, or hand off to launchers, SnapshotTab, toasts or the main
 * frame's tab pane. Slow steps such as credential prompts, configuration writes and reboots run on
 * new threads rather than the event thread.
 */
package com.lanlarex.supporter.beacon.menus;

import com.lanlarex.janoslib.net.beacon.Beacon;
import com.lanlarex.janoslib.net.beacon.BeaconRebooter;
import com.lanlarex.janoslib.net.beacon.JniorInfo;
import com.lanlarex.janoslib.net.beacon.commands.QueryCommand;
import com.lanlarex.janoslib.net.beacon.commands.ResetAttentionFlagCommand;
import com.lanlarex.janoslib.net.beacon.commands.SetHostnameCommand;
import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.supporter.JniorItem;
import com.lanlarex.supporter.NotificationCollection;
import com.lanlarex.supporter.OpenClassicApplet;
import com.lanlarex.supporter.OpenTaskManagerApplet;
import com.lanlarex.supporter.OpenTelnetConsole;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.WebUrlLauncher;
import com.lanlarex.supporter.beacon.BeaconTab;
import com.lanlarex.supporter.beacon.DoGetNetworkCapture;
import com.lanlarex.supporter.beacon.MemoryPlotPane;
import com.lanlarex.supporter.beacon.dialogs.ConfigurationDialog;
import com.lanlarex.supporter.snapshot.SnapshotTab;
import com.lanlarex.supporter.ui.ActionableTabComponent;
import com.lanlarex.supporter.ui.JLinkLabel;
import com.lanlarex.supporter.ui.layout.MainFrame;
import com.lanlarex.supporter.ui.toasts.InProgressMessageToast;
import com.lanlarex.supporter.ui.toasts.OptionPaneToast;
import com.lanlarex.supporter.ui.toasts.ToastNotifications;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.commons.net.util.SubnetUtils;

/**
 * Holds one JMenuItem per action as a final field, so the visibility listener adjusts the same
 * instances on every opening; each listener and menu position is set up once, during construction.
 */
public class BeaconPopupMenu extends JPopupMenu {

    /**
     * Supplies the selection, the JTable, credential prompts and the getInfo/setInfo/setDhcp
     * helpers that most actions go through; assigned once in the constructor.
     */
    private final BeaconTab _beaconTab;
    private final JMenuItem _queryAllMenuItem = new JMenuItem("Query All");
    private final JMenuItem _querySubnetMenuItem = new JMenuItem("Query Subnet");
    private final JMenuItem _queryMenuItem = new JMenuItem("Query");
    private final JMenuItem _identifyMenuItem = new JMenuItem("Identify");
    private final JMenuItem _setHostnameMenuItem = new JMenuItem("Set Hostname");
    private final JMenuItem _setTimeMenuItem = new JMenuItem("Set Time");
    private final JMenuItem _enableDHCPMenuItem = new JMenuItem("Enable DHCP");
    private final JMenuItem _disableDHCPMenuItem = new JMenuItem("Disable DHCP");
    private final JMenuItem _configurationMenuItem = new JMenuItem("IP Configuration");
    private final JMenuItem _resetAttentionFlagMenuItem = new JMenuItem("Reset Attention Flag");
    private final JMenuItem _rebootMenuItem = new JMenuItem("Reboot");
    private final JMenuItem _launchDcpMenuItem = new JMenuItem("Launch WebUI...");
    private final JMenuItem _openTelnetMenuItem = new JMenuItem("Open Telnet...");
    private final JMenuItem _openClassicAppletMenuItem = new JMenuItem("Open Classic Applet...");
    private final JMenuItem _openTaskManagerAppletMenuItem = new JMenuItem("Open Task Manager Applet...");
    private final JMenuItem _takeSnapshotMenuItem = new JMenuItem("Take Snapshot...");
    private final JMenuItem _takeBackupMenuItem = new JMenuItem("Take Backup...");
    private final JMenuItem _getNetworkCaptureMenuItem = new JMenuItem("Get Network Capture...");
    private final JMenuItem _backupNowMenuItem = new JMenuItem("Backup Now");
    private final JMenuItem _showJniorsysLogMenuItem = new JMenuItem("Show jniorsys.log");
    private final JMenuItem _showErrorsLogMenuItem = new JMenuItem("Show errors.log");
    private final JMenuItem _removeErrorsLogMenuItem = new JMenuItem("Remove errors.log");
    private final JMenuItem _showDumpLogMenuItem = new JMenuItem("Show dump.log");
    private final JMenuItem _removeDumpLogMenuItem = new JMenuItem("Remove dump.log");
    private final JMenuItem _copyFieldMenuItem = new JMenuItem("Copy Field");
    /**
     * Shown and hidden together with the chart item, so the separator never appears on its own.
     */
    private final JSeparator _chartSeparator = new JPopupMenu.Separator();
    private final JMenuItem _chartJniorMenuItem = new JMenuItem("Chart Memory and CPU Usage");
    private final JMenuItem _testNotificationsMenuItem = new JMenuItem("Test Notifications");
    /**
     * Point passed to the last show call, in the invoker's coordinates; Copy Field reads it to
     * find the clicked cell.
     */
    private int _x, _y;
    /**
     * Written by setCtrlDown and read only inside popupMenuWillBecomeVisible, so it affects the
     * opening that follows the write.
     */
    private boolean _easterEggModifiersPressed;
    private int authenticationFailedOccurances = 0;

    public BeaconPopupMenu(BeaconTab beaconTab) {
        // initComponents runs before _beaconTab is assigned; this works because the listeners it
        // registers read _beaconTab only when they fire, after construction, and a direct call to
        // _beaconTab inside initComponents would see null.
        initComponents();
        _beaconTab = beaconTab;
     
    }

    private void initComponents() {
        // Width 200 sets a floor for the menu's width, while height 1 leaves the height to the
        // items.
        setMinimumSize(new Dimension(200, 1));
        addPopupMenuListener();
        // Menu order follows this call order, and each addSeparator starts a new group: queries,
        // device commands, tools, log files, then copy.
        addQueryAllMenuItem();
        addSubnetMenuItem();
        addQueryMenuItem();
        addSeparator();
        addIdentifyMenuItem();
        addSetHostnameMenuItem();
        addSetTimeMenuItem();
        addConfigurationMenuItem();
        addResetAttentionFlagsMenuItem();
        addRebootMenuItem();
        addSeparator();
        launchWebUIMenuItem();
        addOpenClassicAppletMenuItem();
        addOpenTaskManagerAppletMenuItem();
        addOpenTelnetMenuItem();
        addTakeSnapshotMenuItem();
        addGetNetworkCaptureMenuItem();
        addSeparator();
        addShowJniorSysLogMenuItem();
        addShowErrorsLogMenuItem();
        addRemoveErrorsLogMenuItem();
        addShowDumpLogMenuItem();
        addRemoveDumpLogMenuItem();
        addSeparator();
        addCopyFieldMenuItem();

        /**
         * Easter Egg menu items
         */
        add(_chartSeparator);
        // The chart separator and chart item go last and start each opening hidden unless the
        // modifier flag is set.
        addChartJniorMenutItem();
    }

    private void addPopupMenuListener() {
        addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

                BeaconTab.LOGGER.info("beacon popup will become visible");
                // Hiding happens at the start of every opening, so items shown during an earlier
                // opening with the modifier held do not stay visible.
                if (!_easterEggModifiersPressed) {
                    _chartSeparator.setVisible(false);
                    _chartJniorMenuItem.setVisible(false);
                    _testNotificationsMenuItem.setVisible(false);
                }
                // The count is read once, and every enable rule below is derived from it.
                int selectedRowCount = _beaconTab.getSelectedRowCount();

                // Items that loop over getSelectedJniorItems accept any non-empty selection; those
                // that use getSelectedJniorItem need exactly one row. For example, with three rows
                // selected Query and Reboot are enabled while Set Hostname and IP Configuration
                // are disabled.
                _queryMenuItem.setEnabled(0 < selectedRowCount);
                _identifyMenuItem.setEnabled(0 < selectedRowCount);
                _setHostnameMenuItem.setEnabled(1 == selectedRowCount);
                _configurationMenuItem.setEnabled(1 == selectedRowCount);
                _rebootMenuItem.setEnabled(0 < selectedRowCount);
                _openTelnetMenuItem.setEnabled(0 < selectedRowCount);
                _launchDcpMenuItem.setEnabled(0 < selectedRowCount);
                _openClassicAppletMenuItem.setEnabled(0 < selectedRowCount);
                _openTaskManagerAppletMenuItem.setEnabled(0 < selectedRowCount);
                _takeSnapshotMenuItem.setEnabled(0 < selectedRowCount);
                _getNetworkCaptureMenuItem.setEnabled(0 < selectedRowCount);
                _copyFieldMenuItem.setEnabled(0 < selectedRowCount);
                _setTimeMenuItem.setEnabled(1 == selectedRowCount);
                _showJniorsysLogMenuItem.setEnabled(1 == selectedRowCount);

                // disabled by default
                _resetAttentionFlagMenuItem.setEnabled(false);
                // Attention-driven items are reset to disabled on every opening; only the
                // single-row branch below can turn them back on from the unit's bits.
                _showErrorsLogMenuItem.setEnabled(false);
                _removeErrorsLogMenuItem.setEnabled(false);
                _showDumpLogMenuItem.setEnabled(false);
                _removeDumpLogMenuItem.setEnabled(false);

                if (1 == selectedRowCount) {
                    // A null item leaves every single-row item in the state set above.
                    JniorItem jniorItem = _beaconTab.getSelectedJniorItem();

                    if (null != jniorItem) {
                        JniorInfo jniorInfo = jniorItem.getJniorInfo();

                        _setTimeMenuItem.setVisible(1 == selectedRowCount);
                        _enableDHCPMenuItem.setVisible(1 == selectedRowCount && !jniorInfo.DhcpEnabled);
                        _disableDHCPMenuItem.setVisible(1 == selectedRowCount && jniorInfo.DhcpEnabled);
                        // Any nonzero AttentionInfo enables Reset Attention Flag, while the log
                        // items test their own bits. For example, a value holding only BEACON_DUMP
                        // enables Reset and both dump.log items but leaves the errors.log items
                        // disabled.
                        _resetAttentionFlagMenuItem.setEnabled(0 != jniorInfo.AttentionInfo);
                        _showErrorsLogMenuItem.setEnabled(0 != (JniorInfo.BEACON_ERRORS & jniorInfo.AttentionInfo));
                        _removeErrorsLogMenuItem.setEnabled(0 != (JniorInfo.BEACON_ERRORS & jniorInfo.AttentionInfo));
                        _showDumpLogMenuItem.setEnabled(0 != (JniorInfo.BEACON_DUMP & jniorInfo.AttentionInfo));
                        _removeDumpLogMenuItem.setEnabled(0 != (JniorInfo.BEACON_DUMP & jniorInfo.AttentionInfo));

                        // Visibility changes only when Model is known; a null Model keeps whatever
                        // visibility these items had on the previous opening. A model starting
                        // with "3" gets the classic and task manager applets, and any other model
                        // gets the WebUI and network capture items.
                        if (null != jniorInfo.Model) {
                            _launchDcpMenuItem.setVisible(!jniorInfo.Model.startsWith("3"));
                            _getNetworkCaptureMenuItem.setVisible(!jniorInfo.Model.startsWith("3"));
                            _openClassicAppletMenuItem.setVisible(jniorInfo.Model.startsWith("3"));
                            _openTaskManagerAppletMenuItem.setVisible(jniorInfo.Model.startsWith("3"));
                        }

                        // For a single row with the flag set, this shows the test item too, but
                        // the block below runs afterwards and hides it again whenever any row is
                        // selected.
                        if (_easterEggModifiersPressed) {
                            _chartSeparator.setVisible(true);
                            _chartJniorMenuItem.setVisible(true);
                            _testNotificationsMenuItem.setVisible(true);
                        }

                    }
                }

                // Net effect with the flag set and at least one row: the chart separator and chart
                // item are visible and the test item is hidden.
                if (0 < selectedRowCount && _easterEggModifiersPressed) {
                    _chartSeparator.setVisible(true);
                    _chartJniorMenuItem.setVisible(true);
                    _testNotificationsMenuItem.setVisible(false);
                }

                // With nothing selected, the test notifications item is made visible whether or
                // not the flag is set.
                if (0 == selectedRowCount) {
                    _testNotificationsMenuItem.setVisible(true);
                }


                BeaconTab.LOGGER.info("beacon is now visible");

            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    private void addQueryAllMenuItem() {
        // Delegates to queryAll on the event thread; the item stays enabled with no selection.
        _queryAllMenuItem.addActionListener((ActionEvent e) -> {
            _beaconTab.queryAll();
        });
        add(_queryAllMenuItem);
    }

    private void addSubnetMenuItem() {
        // The prompt and the send loop run on a new thread, so the event thread is not held while
        // each address is resolved and sent to.
        _querySubnetMenuItem.addActionListener((ActionEvent e) -> new Thread(() -> {
            try {
                String queryAddress = JOptionPane.showInputDialog(BeaconPopupMenu.this, "What Address Should be Queried?");
                // Cancelling the dialog returns null and sends nothing.
                if (null == queryAddress) {
                    return;
                }
                String[] allIps = new String[1];
                // Text without a slash is used as one host, a name or a literal, that getByName
                // resolves. Text with a slash is treated as CIDR and expanded by SubnetUtils,
                // whose getAllAddresses leaves out the network and broadcast addresses by default,
                // so a /24 gives 254 targets. Notation that SubnetUtils rejects throws
                // IllegalArgumentException, which none of the catch clauses below handle.
                if (!queryAddress.contains("/")) {
                    allIps[0] = queryAddress;
                } else {
                    SubnetUtils utils = new SubnetUtils(queryAddress);
                    allIps = utils.getInfo().getAllAddresses();
                }

                for (String destinationIpAddress : allIps) {
                    // Sends a QueryCommand built with no serial to the fixed Beacon.PORT, unlike
                    // Query, which targets each unit's own BeaconPort with its serial; the 1 ms
                    // sleep spaces the sends out.
                    Beacon.getInstance().sendCommand(InetAddress.getByName(destinationIpAddress), Beacon.PORT, new QueryCommand(), null);
                    Thread.sleep(1);
                }
                System.out.println("");
            } catch (UnknownHostException ex) {
                // A name that fails to resolve ends the loop at that entry, and later addresses
                // are not queried.
                Logger.getLogger(BeaconPopupMenu.class.getName()).log(Level.SEVERE, null, ex);
            } catch (SocketException ex) {
                Logger.getLogger(BeaconPopupMenu.class.getName()).log(Level.SEVERE, null, ex);
            } catch (InterruptedException ex) {
                Logger.getLogger(BeaconPopupMenu.class.getName()).log(Level.SEVERE, null, ex);
            }
        }).start());

        add(_querySubnetMenuItem);
    }

    private void addQueryMenuItem() {
        _queryMenuItem.addActionListener((ActionEvent e) -> {
            try {

                // Runs on the event thread. UnknownHostException is an IOException, so a failed
                // lookup for one unit is logged and skips every unit after it.
                ArrayList<JniorItem> jniorItems = _beaconTab.getSelectedJniorItems();

                for (JniorItem jniorItem : jniorItems) {
                    JniorInfo jniorInfo = jniorItem.getJniorInfo();

                    // Addresses the unit by its public host address and its own beacon port, with
                    // the query limited to its serial number.
                    Beacon.getInstance().sendCommand(InetAddress.getByName(jniorInfo.getPublicHostAddress()), jniorInfo.BeaconPort, new QueryCommand(jniorInfo.getSerialNumber()), null);
                }

            } catch (IOException ex) {
                BeaconTab.LOGGER.log(Level.SEVERE, null, ex);
            }
        });
        add(_queryMenuItem);
    }

    private void addIdentifyMenuItem() {
        _identifyMenuItem.addActionListener((ActionEvent e) -> {

            try {
                // identify is called once per selected unit; an exception from any of them stops
                // the loop and is only printed.
                ArrayList<JniorItem> selectedJniors = _beaconTab.getSelectedJniorItems();
                for (JniorItem jniorItem : selectedJniors) {
                    JniorInfo jniorInfo = jniorItem.getJniorInfo();

                    _beaconTab.identify(jniorInfo);

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        add(_identifyMenuItem);
    }

    private void addSetHostnameMenuItem() {
        _setHostnameMenuItem.addActionListener((ActionEvent e) -> {
            // getInfo, the input dialog and the credential prompt run on a new thread instead of
            // the event thread.
            new Thread(() -> {
                // The menu enables this item only for exactly one row, and the result is used
                // without a null check.
                JniorItem jniorItem = _beaconTab.getSelectedJniorItem();
                JniorInfo jniorInfo = jniorItem.getJniorInfo();

                // getInfo runs before the prompt, so the dialog's default text is the Hostname
                // value left after that call.
                _beaconTab.getInfo(jniorInfo);

                String result = JOptionPane.showInputDialog(_beaconTab, "Enter the hostname for " + jniorInfo.getSerialNumber(), jniorInfo.Hostname);

                if (null != result) {
                    // Cancelling (null), or keeping the current name, sends nothing; the command
                    // also waits for getJniorInfoCredentials to return true.
                    if (!result.equals(jniorInfo.Hostname)) {
                        if (_beaconTab.getJniorInfoCredentials(jniorInfo)) {
                            // Broadcast instead of sent to the unit's address; the command carries
                            // the JniorInfo that now holds the credentials.
                            Beacon.getInstance().broadcastCommand(new SetHostnameCommand(jniorInfo, result));
                        }
                    }
                }

            }).start();
        });

        add(_setHostnameMenuItem);
    }

    private void addSetTimeMenuItem() {
        _setTimeMenuItem.addActionListener((ActionEvent e) -> {
            new Thread(() -> {
                JniorItem jniorItem = _beaconTab.getSelectedJniorItem();
                JniorInfo jniorInfo = jniorItem.getJniorInfo();

                _beaconTab.getInfo(jniorInfo);

                // Only YES continues; NO or closing the dialog leaves the unit's clock as it is.
                int result = JOptionPane.showConfirmDialog(SupporterMain.getMainFrame(), "Are you sure you want to set the time for " + jniorInfo.getSerialNumber() + "\r\n\r\nThis will set the JNIOR time to the PC time", "Set Time?", JOptionPane.YES_NO_OPTION);

                if (JOptionPane.YES_OPTION == result) {
                    SetTime setTime = new SetTime(jniorInfo);
                    setTime.exec();
                }

            }).start();
        });

        add(_setTimeMenuItem);
    }

    private void addConfigurationMenuItem() {
        _configurationMenuItem.addActionListener((ActionEvent e) -> {
            // The selection is read on the event thread before the worker starts, so selection
            // changes after the click do not change the target.
            JniorItem jniorItem = _beaconTab.getSelectedJniorItem();
            final JniorInfo jniorInfo = jniorItem.getJniorInfo();

            new Thread(() -> {
                try {
                    _beaconTab.getInfo(jniorInfo);

                    // The dialog edits a clone, which keeps the original unchanged for the
                    // comparison below and for the fresh reads made later.
                    JniorInfo jniorInfoClone = jniorInfo.clone();

                    JFrame topFrame = (JFrame) SwingUtilities.getWindowAncestor(_beaconTab);
                    // The dialog is modal, so setVisible blocks this worker thread until the user
                    // closes it; only then is the edited info read back.
                    ConfigurationDialog dlg = new ConfigurationDialog(topFrame, true);
                    dlg.setJniorInfo(jniorInfoClone);
                    dlg.setLocationRelativeTo(null);

                    dlg.setVisible(true);

                    jniorInfoClone = dlg.getJniorInfo();

                    // A null result, or one equal to the original, ends the action without any
                    // write.
                    if (null != jniorInfoClone) {
                        if (!jniorInfoClone.equals(jniorInfo)) {

                            if (_beaconTab.getJniorInfoCredentials(jniorInfoClone)) {

                                // A DHCP change is sent first. The original is refreshed so its
                                // current Nonce can be copied into the clone, and 500 ms pauses
                                // surround the setDhcp call.
                                if (jniorInfoClone.DhcpEnabled != jniorInfo.DhcpEnabled) {
                                    _beaconTab.getInfo(jniorInfo);
                                    jniorInfoClone.Nonce = jniorInfo.Nonce;

                                    Thread.sleep(500);

                                    _beaconTab.setDhcp(jniorInfoClone);

                                    Thread.sleep(500);
                                }

                                // Static address settings are written only when DHCP ends up off.
                                // Again the Nonce comes from a getInfo made just before the write.
                                if (!jniorInfoClone.DhcpEnabled) {
                                    System.out.println("_beaconTab.getInfo(jniorInfo)");
                                    _beaconTab.getInfo(jniorInfo);
                                    System.out.println("jniorInfo.Nonce = " + jniorInfo.Nonce);
                                    jniorInfoClone.Nonce = jniorInfo.Nonce;
                                    System.out.println("jniorInfoClone.Nonce = " + jniorInfoClone.Nonce);
                                    Thread.sleep(500);
                                    _beaconTab.setInfo(jniorInfoClone);
                                }

                                // Waits 500 ms after the last write before the closing read.
                                Thread.sleep(500);

                                // retrieve the info again after the jniorinfo has been set
                                _beaconTab.getInfo(jniorInfo);
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any failure in the sequence, including an interrupted sleep, is reported
                    // with the unit's serial number.
                    NotificationCollection.addError("Error setting configuration for " + jniorInfo.getSerialNumber(), ex);
                }
            }).start();
        });

        add(_configurationMenuItem);
    }

    private void addResetAttentionFlagsMenuItem() {
        _resetAttentionFlagMenuItem.addActionListener((ActionEvent e) -> {
            new Thread(() -> {
                // The credential prompt and the broadcast both run off the event thread; the menu
                // enables this item only for one row with nonzero AttentionInfo.
                JniorItem jniorItem = _beaconTab.getSelectedJniorItem();
                JniorInfo jniorInfo = jniorItem.getJniorInfo();

                if (_beaconTab.getJniorInfoCredentials(jniorInfo)) {
                    Beacon.getInstance().broadcastCommand(new ResetAttentionFlagCommand(jniorInfo));
                }
            }).start();
        });
        add(_resetAttentionFlagMenuItem);
    }

    private void addRebootMenuItem() {
        _rebootMenuItem.addActionListener((ActionEvent e) -> {
            new Thread(() -> {
                try {
                    // The outer thread reads the selection and starts one thread per unit. Each
                    // unit therefore gets its own confirmation dialog, and with several units
                    // selected, several dialogs can be open at once and answered in any order.
                    ArrayList<JniorItem> selectedJniors = _beaconTab.getSelectedJniorItems();
                    
                    for (JniorItem jniorItem : selectedJniors) {
                        new Thread(() -> {
                            JniorInfo jniorInfo = jniorItem.getJniorInfo();

                            // Answering No skips only this unit; the others keep their own
                            // dialogs.
                            int result = JOptionPane.showConfirmDialog(SupporterMain.getMainFrame(), "Are you sure you want to reboot " + jniorInfo.getSerialNumber(), "Confirm Reboot", JOptionPane.YES_NO_OPTION);

                            if (JOptionPane.YES_OPTION == result) {
                                // After a Yes, the credential prompt and the reboot run on a
                                // further thread, so this confirmation thread ends.
                                new Thread(() -> {
                                    try {
                                        int i = 0;
                                        // With i fixed at 0, the test comes down to
                                        // getJniorInfoCredentials returning true.
                                        if (i < 2 && _beaconTab.getJniorInfoCredentials(jniorInfo)) {
                                            BeaconRebooter beaconRebooter = new BeaconRebooter(jniorInfo);
                                            boolean rebooting = beaconRebooter.reboot();
                                            System.out.println("rebooting = " + rebooting);
                                            if (!rebooting) {
                                                // A false return from reboot shows an error dialog
                                                // naming the unit through its toString.
                                                JOptionPane.showMessageDialog(SupporterMain.getMainFrame(), "Sorry the " + jniorInfo.toString() + " failed to reboot", "Reboot Failed", JOptionPane.ERROR_MESSAGE);
                                            }
                                        }
                                    } catch (Exception ex) {
                                        // Failures in the credential or reboot step go to the
                                        // notification list as well as the console.
                                        NotificationCollection.addError("Error prompting for reboot confirmation", ex);
                                        ex.printStackTrace();
                                    }
                                }
                                ).start();
                            }
                        }).start();
                    }

                    // The selection is cleared right after the per-unit threads start, without
                    // waiting for any answer; each thread already holds its own jniorItem, so
                    // clearing does not change the targets.
                    _beaconTab.clearSelection();
                } catch (Exception ex) {
                    NotificationCollection.addError("Error prompting for reboot confirmation", ex);
                    ex.printStackTrace();
                }
            }).start();
        });

        add(_rebootMenuItem);
    }

    private void launchWebUIMenuItem() {
        _launchDcpMenuItem.addActionListener((ActionEvent e) -> {
            URI uri = null;
            try {
                ArrayList<JniorItem> selectedJniors = _beaconTab.getSelectedJniorItems();
                for (JniorItem jniorItem : selectedJniors) {
                    // The URL is built from getIpAddress and carries a fixed user name and
                    // password in its user-info part, so the browser can sign in without a prompt.
                    String url = "http://jnior:jnior@" + jniorItem.getIpAddress();
                    uri = new URI(url);
                    // One browser request is made per unit. An IOException or a bad URI stops the
                    // loop, and the message prints the last URI assigned.
                    Desktop.getDesktop().browse(uri);
                }
            } catch (IOException ioe) {
                System.out.println("The system cannot find the " + uri + " file specified");
            } catch (URISyntaxException use) {
                System.out.println("Illegal character in path");
            }
        });
        add(_launchDcpMenuItem);
    }

    private void addOpenClassicAppletMenuItem() {
        _openClassicAppletMenuItem.addActionListener((ActionEvent e) -> {
            try {
                // Each launcher runs on its own thread, addressed by the IpAddress field, so one
                // slow launch neither blocks the event thread nor delays the others.
                ArrayList<JniorItem> selectedJniors = _beaconTab.getSelectedJniorItems();
                for (JniorItem jniorItem : selectedJniors) {
                    final JniorInfo jniorInfo = jniorItem.getJniorInfo();
                    new Thread() {

                        @Override
                        public void run() {
                            OpenClassicApplet openClassicApplet = new OpenClassicApplet(jniorInfo.IpAddress);
                            openClassicApplet.execute();
                        }
                    }.start();
                }
            } catch (Exception ex) {
                Logger.getLogger(getClass().getName()).severe(ExceptionUtils.getStackTrace(ex));
            }
        });
        add(_openClassicAppletMenuItem);
    }

    private void addOpenTaskManagerAppletMenuItem() {
        _openTaskManagerAppletMenuItem.addActionListener((ActionEvent e) -> {
            try {
                // Follows the same per-unit thread pattern as the classic applet, with the task
                // manager launcher.
                ArrayList<JniorItem> selectedJniors = _beaconTab.getSelectedJniorItems();
                for (JniorItem jniorItem : selectedJniors) {
                    final JniorInfo jniorInfo = jniorItem.getJniorInfo();
                    new Thread() {

                        @Override
                        public void run() {
                            OpenTaskManagerApplet openTaskManagerApplet = new OpenTaskManagerApplet(jniorInfo.IpAddress);
                            openTaskManagerApplet.execute();
                        }
                    }.start();
                }
            } catch (Exception ex) {
                Logger.getLogger(getClass().getName()).severe(ExceptionUtils.getStackTrace(ex));
            }
        });
        add(_openTaskManagerAppletMenuItem);
    }

    private void addOpenTelnetMenuItem() {
        _openTelnetMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // One thread per selected unit opens a console to that unit's IpAddress.
                    ArrayList<JniorItem> selectedJniors = _beaconTab.getSelectedJniorItems();
                    for (JniorItem jniorItem : selectedJniors) {
                        final JniorInfo jniorInfo = jniorItem.getJniorInfo();
                        new Thread() {

                            @Override
                            public void run() {
                                OpenTelnetConsole openTelnetConsole = new OpenTelnetConsole(jniorInfo.IpAddress);
                                openTelnetConsole.execute();
                            }
                        }.start();
                    }
                } catch (Exception ex) {
                    Logger.getLogger(getClass().getName()).severe(ExceptionUtils.getStackTrace(ex));
                }
            }
        });
        add(_openTelnetMenuItem);
    }

    private void addTakeSnapshotMenuItem() {
        _takeSnapshotMenuItem.addActionListener((ActionEvent e) -> {
                // Starts a snapshot per selected unit, then switches the main frame to the
                // snapshots pane once, after the loop.
                ArrayList<JniorItem> selectedJniors = _beaconTab.getSelectedJniorItems();
                for (JniorItem jniorItem : selectedJniors) {
                    JniorInfo jniorInfo = jniorItem.getJniorInfo();
                    
                    SnapshotTab.getInstance().startSnapshot(jniorInfo);
                }
                SupporterMain.getMainFrame().showSnapshotsPane();
            });
        add(_takeSnapshotMenuItem);
    }


    private void addGetNetworkCaptureMenuItem() {
        _getNetworkCaptureMenuItem.addActionListener((ActionEvent e) -> {
            // A one-column GridLayout stacks the question, a 12-pixel strut, the viewer note and
            // the link as rows of the confirmation.
            JPanel panel = new JPanel();
            panel.setLayout(new GridLayout(0, 1));
            panel.add(new JLabel("Are you sure you want to take a Network Capture for the selected JNIORs?"));
            panel.add(Box.createVerticalStrut(12));
            panel.add(new JLabel("A Network Capture application like WireShark will be needed to view the packet information."));

            final JLinkLabel linkLabel = new JLinkLabel("https://www.wireshark.org");
            // Clicking the label opens its URL through WebUrlLauncher while the confirmation
            // dialog stays open.
            linkLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    WebUrlLauncher.go(linkLabel.getURL());
                }
            });
            panel.add(linkLabel);

            // A null parent lets JOptionPane pick its default frame for the dialog; only YES
            // starts captures.
            int takeNetworkCaptureChoice = JOptionPane.showConfirmDialog(null, panel, "Take Network Capture?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (JOptionPane.YES_OPTION == takeNetworkCaptureChoice) {
                ArrayList<JniorItem> selectedJniors = _beaconTab.getSelectedJniorItems();
                for (JniorItem jniorItem : selectedJniors) {
                    JniorInfo jniorInfo = jniorItem.getJniorInfo();

                    // The OR adds the capture bit and keeps any attention bits already set, before
                    // the capture starts.
                    jniorInfo.AttentionInfo |= JniorInfo.GETTING_NETWORK_CAPTURE;

                    DoGetNetworkCapture doGetNetworkCapture = new DoGetNetworkCapture(jniorInfo);
                    // The toast wraps the capture object and is displayed before execute, so
                    // progress is on screen from the start.
                    InProgressMessageToast inProgressMessageToast = new InProgressMessageToast(doGetNetworkCapture);
                    ToastNotifications.getInstance().display(inProgressMessageToast);
                    doGetNetworkCapture.execute();
                }
            }
        });
        add(_getNetworkCaptureMenuItem);
    }

    private void addShowJniorSysLogMenuItem() {
        _showJniorsysLogMenuItem.addActionListener((ActionEvent e) -> {
                try {
                    JniorItem jniorItem = _beaconTab.getSelectedJniorItem();
                    JniorInfo jniorInfo = jniorItem.getJniorInfo();
                    // Requests the backup file first, then the current file, passing true where
                    // the dump.log variant passes false.
                    _beaconTab.retrieveAndDisplayRemoteFiles(jniorInfo, new String[]{"jniorsys.log.bak", "jniorsys.log"}, true);
                } catch (IOException ex) {
                    BeaconTab.LOGGER.severe(String.format("error getting jniorsys.log: %s", ExceptionUtils.getStackTrace(ex)));
                    // A failure here also posts a notification, while the errors.log and dump.log
                    // actions only log it.
                    NotificationCollection.addError("Error getting jniorsys.log", ex);
                }
            });
        add(_showJniorsysLogMenuItem);
    }

    private void addShowErrorsLogMenuItem() {
        _showErrorsLogMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    JniorItem jniorItem = _beaconTab.getSelectedJniorItem();
                    JniorInfo jniorInfo = jniorItem.getJniorInfo();
                    _beaconTab.retrieveAndDisplayRemoteFiles(jniorInfo, new String[]{"errors.log.bak", "errors.log"}, true);
                } catch (IOException ex) {
                    BeaconTab.LOGGER.severe(String.format("error getting errors.log: %s", ExceptionUtils.getStackTrace(ex)));
                }
            }
        });
        add(_showErrorsLogMenuItem);
    }

    private void addRemoveErrorsLogMenuItem() {
        _removeErrorsLogMenuItem.addActionListener((ActionEvent e) -> {
            try {
                JniorItem jniorItem = _beaconTab.getSelectedJniorItem();
                JniorInfo jniorInfo = jniorItem.getJniorInfo();
                // The dialog offers OK and Cancel but is compared with YES_OPTION. This works
                // because JOptionPane gives OK_OPTION and YES_OPTION the same value, 0, so
                // pressing OK proceeds.
                int result = JOptionPane.showConfirmDialog(_beaconTab, "Would you like to remove the errors.log file?", "Remove the errors.log file?", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (JOptionPane.YES_OPTION == result) {
                    boolean fileRemoved = _beaconTab.removeRemoteFiles(jniorInfo, new String[]{"errors.log"});
                    // When removal fails, an error dialog is shown and AttentionInfo is left
                    // unchanged.
                    if (!fileRemoved) {
                        JOptionPane.showMessageDialog(_beaconTab, "There was an error trying to remove the errors.log file", "Error removing the errors.log file?", JOptionPane.ERROR_MESSAGE);
                    } else {
                        // The XOR clears the errors bit, because this item is enabled only while
                        // that bit is set. For example, if BEACON_ERRORS was the only bit set, the
                        // value becomes 0 and a reset command is sent after credentials are given;
                        // if other bits remain, no reset is sent.
                        jniorInfo.AttentionInfo ^= JniorInfo.BEACON_ERRORS;
                        if (0 == jniorInfo.AttentionInfo) {
                            new Thread(() -> {
                                if (_beaconTab.getJniorInfoCredentials(jniorInfo)) {
                                    Beacon.getInstance().broadcastCommand(new ResetAttentionFlagCommand(jniorInfo));
                                }
                            }).start();
                        }
                    }
                }
            } catch (IOException ex) {
                BeaconTab.LOGGER.severe(String.format("error getting errors.log: %s", ExceptionUtils.getStackTrace(ex)));
            }
        });
        add(_removeErrorsLogMenuItem);
    }

    private void addShowDumpLogMenuItem() {
        _showDumpLogMenuItem.addActionListener((ActionEvent e) -> {
            try {
                JniorItem jniorItem = _beaconTab.getSelectedJniorItem();
                JniorInfo jniorInfo = jniorItem.getJniorInfo();
                // Same backup-then-current order as the other log viewers, but with false as the
                // last argument.
                _beaconTab.retrieveAndDisplayRemoteFiles(jniorInfo, new String[]{"dump.log.bak", "dump.log"}, false);
            } catch (IOException ex) {
                BeaconTab.LOGGER.severe(String.format("error getting dump.log: %s", ExceptionUtils.getStackTrace(ex)));
            }
        });
        add(_showDumpLogMenuItem);
    }

    private void addRemoveDumpLogMenuItem() {
        _removeDumpLogMenuItem.addActionListener((ActionEvent e) -> {
            try {
                JniorItem jniorItem = _beaconTab.getSelectedJniorItem();
                JniorInfo jniorInfo = jniorItem.getJniorInfo();
                int result = JOptionPane.showConfirmDialog(_beaconTab, "Would you like to remove the dump.log file?", "Remove the dump.log file?", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (JOptionPane.YES_OPTION == result) {
                    boolean fileRemoved = _beaconTab.removeRemoteFiles(jniorInfo, new String[]{"dump.log"});
                    if (!fileRemoved) {
                        JOptionPane.showMessageDialog(_beaconTab, "There was an error trying to remove the dump.log file", "Error removing the dump.log file?", JOptionPane.ERROR_MESSAGE);
                    } else {
                        // Mirrors the errors.log case: the dump bit is cleared, and only a
                        // resulting zero triggers the credential prompt and the reset broadcast on
                        // a new thread.
                        jniorInfo.AttentionInfo ^= JniorInfo.BEACON_DUMP;
                        if (0 == jniorInfo.AttentionInfo) {
                            new Thread(() -> {
                                if (_beaconTab.getJniorInfoCredentials(jniorInfo)) {
                                    Beacon.getInstance().broadcastCommand(new ResetAttentionFlagCommand(jniorInfo));
                                }
                            }).start();
                        }
                    }
                }
            } catch (IOException ex) {
                BeaconTab.LOGGER.severe(String.format("error getting dump.log: %s", ExceptionUtils.getStackTrace(ex)));
            }
        });
        add(_removeDumpLogMenuItem);
    }

    private void addCopyFieldMenuItem() {
        _copyFieldMenuItem.addActionListener((ActionEvent e) -> {
            try {
                // Uses the point saved by show in the table's coordinate space. A point outside
                // any cell makes rowAtPoint or columnAtPoint return -1, getValueAt then throws,
                // the catch prints it, and the clipboard is left unchanged; a null cell value ends
                // the same way.
                JTable table = _beaconTab.getTable();
                Point point = new Point(_x, _y);
                int row = table.rowAtPoint(point);
                int column = table.columnAtPoint(point);

                String value = table.getValueAt(row, column).toString();

                StringSelection stringSelection = new StringSelection(value);
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                // Passes a null owner, so this code gets no notice when the clipboard contents are
                // later replaced.
                clipboard.setContents(stringSelection, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        add(_copyFieldMenuItem);
    }

    private void addChartJniorMenutItem() {
        _chartJniorMenuItem.addActionListener((ActionEvent e) -> {
            try {
                ArrayList<JniorItem> jniorItems = _beaconTab.getSelectedJniorItems();
                for (JniorItem jniorItem : jniorItems) {
                    JniorInfo jniorInfo = jniorItem.getJniorInfo();
                    // Each selected unit gets its own plot pane, started before it is added as a
                    // tab titled with the unit's Hostname.
                    MemoryPlotPane memoryPlotPane = new MemoryPlotPane();
                    memoryPlotPane.setJniorSerialNumber(jniorInfo.getSerialNumber());
                    memoryPlotPane.setIPAddress(jniorInfo.IpAddress);
                    memoryPlotPane.start();
                    MainFrame mainFrame = SupporterMain.getMainFrame();
                    JTabbedPane rightTabPane = mainFrame.getRightTabPane();
                    rightTabPane.addTab(jniorInfo.Hostname + " Memory", memoryPlotPane);
                    rightTabPane.setSelectedComponent(memoryPlotPane);
                    // The index is looked up after addTab, since setTabComponentAt needs the tab
                    // to exist; it swaps the plain title for the closeable component.
                    int tabIndex = rightTabPane.indexOfComponent(memoryPlotPane);
                    ActionableTabComponent closeTabComponent = new ActionableTabComponent(rightTabPane);
                    
                    closeTabComponent.addActionListener(e2 -> {
                        // The pane is stopped before its tab is removed, so closing the tab also
                        // ends the plotting.
                        memoryPlotPane.stop();
                        rightTabPane.remove(memoryPlotPane);
                    });
                    
                    rightTabPane.setTabComponentAt(tabIndex, closeTabComponent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        );
        add(_chartJniorMenuItem);
    }

    @Override
    public void show(Component invoker, int x, int y) {
        // Saves the coordinates before the menu opens, so Copy Field reads the point of this
        // opening rather than a previous one.
        _x = x;
        _y = y;
        BeaconTab.LOGGER.info(String.format("show popup at (%d, %d)", x, y));
        super.show(invoker, x, y);
    }

    /**
     * Writes the DHCP flag into the passed object and pushes it, then polls until the unit reports
     * an IpAddress different from the one captured before the write.
     */
    private void setDHCP(JniorInfo jniorInfo, boolean enabled) throws InterruptedException {
        jniorInfo.DhcpEnabled = enabled;
        String ipAddress = jniorInfo.IpAddress;

        _beaconTab.setDhcp(jniorInfo);

        long timeout = System.currentTimeMillis() + 15000;

        // Checks happen at about 0, 2, 4 and so on up to 14 s after the start, so there are at
        // most eight sleeps and getInfo calls, and the last ends near 16 s plus call time. A
        // changed address ends the loop early, and nothing is returned either way.
        while (System.currentTimeMillis() < timeout) {
            Thread.sleep(2000);
            _beaconTab.getInfo(jniorInfo);
            // ipAddress is copied before setDhcp, and getInfo writes into the same object, which
            // is why the comparison can spot a new address.
            if (!ipAddress.equals(jniorInfo.IpAddress)) {
                break;
            }
        }
    }

    public void setCtrlDown(boolean controlDown) {
        // The value takes effect only if it is set before show, because the visibility listener
        // reads it as the menu opens.
        _easterEggModifiersPressed = controlDown;
    }

    private void addTestNotificationsMenuItem() {
        // Displays five toasts in a row: the first uses the one-argument constructor, the others
        // use the information, warning, error and OptionPaneToast success message types.
        _testNotificationsMenuItem.addActionListener(e -> {
            ToastNotifications.getInstance().display(new OptionPaneToast("In Progress Toast"));
            ToastNotifications.getInstance().display(new OptionPaneToast("JOptionPane.INFORMATION_MESSAGE", JOptionPane.INFORMATION_MESSAGE));
            ToastNotifications.getInstance().display(new OptionPaneToast("JOptionPane.WARNING_MESSAGE", JOptionPane.WARNING_MESSAGE));
            ToastNotifications.getInstance().display(new OptionPaneToast("JOptionPane.ERROR_MESSAGE", JOptionPane.ERROR_MESSAGE));
            ToastNotifications.getInstance().display(new OptionPaneToast("OptionPaneToast.SUCCESS_MESSAGE", OptionPaneToast.SUCCESS_MESSAGE));
        });
        add(_testNotificationsMenuItem);
    }
}
