/*
 * Builds the "Snapshot" menu, whose items start snapshots, clear finished ones and open the
 * snapshot folder in the system file browser. The take and remove items hand their work to the
 * shared SnapshotTab instance, so the menu keeps no snapshot state of its own. Units can come from
 * the list picked in a selection dialog or from an IP address typed into it, and both can start
 * snapshots in one action. Failures while removing or opening the folder are logged with their
 * stack trace rather than shown to the user.
 */
package com.lanlarex.supporter.snapshot.menus;

import com.lanlarex.janoslib.net.beacon.JniorInfo;
import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.supporter.Constants;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.helpers.IP4Validator;
import com.lanlarex.supporter.snapshot.SnapshotTab;
import com.lanlarex.supporter.ui.dialogs.JniorSelectionDialog;
import com.lanlarex.supporter.beacon.dialogs.LoginDialog2;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class SnapshotPopupMenu extends JMenu {
    private JMenuItem _menuAbortSnapshot;

    public SnapshotPopupMenu() {
        super("Snapshot");

        createMenu();
    }

    private void createMenu() {
        super.addMenuListener(new MenuListener() {

            @Override
            public void menuSelected(MenuEvent e) {
                Component component = null;
            }

            @Override
            public void menuDeselected(MenuEvent e) {

            }

            @Override
            public void menuCanceled(MenuEvent e) {

            }
        });

        JMenuItem menuTakeSnapshot = new JMenuItem("Take Snapshot");
        menuTakeSnapshot.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The dialog is modal, so setVisible blocks until the user closes it and the
                // selections read below are final.
                JniorSelectionDialog dlg = new JniorSelectionDialog(SupporterMain.getMainFrame(), true);
                dlg.setVisible(true);

                JniorInfo[] selectedJniors = dlg.getSelectedJniors();
                // Each listed unit gets its own snapshot, in array order; an empty selection
                // starts none from this loop.
                for (JniorInfo selectedRemoteJniorInfo : selectedJniors) {
                    SnapshotTab.getInstance().startSnapshot(selectedRemoteJniorInfo);
                }

                String manuallyEnteredIPAddress = dlg.getManuallyEneteredIPAddress();
                // A typed address is used only if it passes IP4Validator, and it runs on top of
                // any listed units, not instead of them.
                if (IP4Validator.isValid(manuallyEnteredIPAddress)) {
                    // The login dialog is parented to the window holding this menu rather than to
                    // SupporterMain's main frame.
                    JFrame topFrame = (JFrame) SwingUtilities.getWindowAncestor(SnapshotPopupMenu.this);
                    LoginDialog2 loginDialog = new LoginDialog2(topFrame, true);
                    loginDialog.setTitle("Snapshot for " + manuallyEnteredIPAddress + " needs credentials");
                    loginDialog.centerParent();
                    loginDialog.setVisible(true);

                    // Only a result of 1 starts the snapshot; any other result drops the typed
                    // address without a snapshot.
                    if (loginDialog.getResult() == 1) {
                        // The typed unit has no beacon data, so its JniorInfo is built by hand
                        // with just the address and the entered credentials.
                        JniorInfo jniorInfo = new JniorInfo(0);
                        jniorInfo.IpAddress = manuallyEnteredIPAddress;
                        jniorInfo.Username = loginDialog.getUsername();
                        jniorInfo.Password = loginDialog.getPassword();

                        SnapshotTab.getInstance().startSnapshot(jniorInfo);
                    }
                }
            }
        });
        super.add(menuTakeSnapshot);

        _menuAbortSnapshot = new JMenuItem("Abort Snapshot");
        _menuAbortSnapshot.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                Component component = null;
            }
        });
        super.add(_menuAbortSnapshot);

        JMenuItem removeCompleted = new JMenuItem("Remove Completed");
        removeCompleted.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Any exception from removal is caught and logged, so a failure never escapes
                    // the menu's event handler.
                    SnapshotTab.getInstance().removeCompleted();
                } catch (Exception ex) {
                    String stacktrace = ExceptionUtils.getStackTrace(ex);
                    Logger.getGlobal().severe(stacktrace);
                }
            }
        });
        super.add(removeCompleted);

        JMenuItem openSnapshotFolderMenuItem = new JMenuItem("Open Snapshot Folder");
        openSnapshotFolderMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    Desktop desktop = Desktop.getDesktop();
                    final File directoryToOpen = new File(Constants.SNAPSHOTS_FOLDER);
                    // Desktop.open throws IllegalArgumentException when the folder does not exist
                    // and IOException when no application can open it; both are logged below.
                    desktop.open(directoryToOpen);
                } catch (IllegalArgumentException | IOException ex) {
                    Logger.getLogger(SnapshotPopupMenu.class.getName()).severe(ExceptionUtils.getStackTrace(ex));
                }
            }
        });
        super.add(openSnapshotFolderMenuItem);
    }
}
