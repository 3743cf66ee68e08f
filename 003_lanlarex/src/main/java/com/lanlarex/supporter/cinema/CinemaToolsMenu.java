/*
 * Builds the Cinema Tools menu, whose four items open devices and macro files either from disk or
 * from a unit picked in a selection dialog. The devices items handle selection themselves and pass
 * the chosen file to a new DeviceFile, which reads it at construction. The remote devices item
 * hands the download to a RemoteCinemaFileOpener and loads the file from a progress listener once
 * that opener has completed. The macro items only construct LocalMacroFileOpener or
 * RemoteMacroFileOpener, whose constructors do all the work, including adding the macro tab.
 */
package com.lanlarex.supporter.cinema;

import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.beacon.dialogs.JniorSelectionDialog;
import com.lanlarex.supporter.cinema.device.DeviceFile;
import com.lanlarex.supporter.ui.toasts.InProgressMessageToast;
import com.lanlarex.supporter.ui.toasts.ToastNotifications;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.filechooser.FileFilter;

/**
 * A JMenu whose items are all created in the constructor; it holds no state beyond those items.
 */
public class CinemaToolsMenu extends JMenu
{
    public CinemaToolsMenu()
    {
        super("Cinema Tools");

        initMenuItems();
    }

    private void initMenuItems()
    {
        // The devices items come first, then a separator, then the macro items, and that call
        // order is the order shown in the menu.
        addOpenDevicesFileMenuItem();
        addSeparator();
        addOpenMacroFileMenuItem();
    }

    private void addOpenDevicesFileMenuItem()
    {
        JMenuItem openLocalDevicesFileMenuItem = new JMenuItem("Open Local Devices File");
        openLocalDevicesFileMenuItem.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                JFileChooser fileChooser = new JFileChooser();
                // The chooser starts in the shared cinema files folder, the same start folder
                // LocalMacroFileOpener uses.
                fileChooser.setCurrentDirectory(new File(SupporterMain.CINEMA_FILES_FOLDER));
                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                fileChooser.addChoosableFileFilter(new FileFilter()
                {
                    @Override
                    public boolean accept(File file)
                    {
                        // Directories pass the filter so the user can still browse into
                        // subfolders.
                        if(file.isDirectory())
                        {
                            return true;
                        }
                        String filename = file.getName();
                        // Matching is case-sensitive on the whole name: devices_main.csv passes,
                        // while mydevices.csv and devices.CSV do not.
                        return ((filename.startsWith("devices")) && (filename.endsWith(".csv")));
                    }

                    @Override
                    public String getDescription()
                    {
                        return "Devices Files";
                    }
                });
                // The all-files filter stays in the list, so any file can still be chosen and
                // handed to DeviceFile; the name filter is only a convenience.
                fileChooser.setAcceptAllFileFilterUsed(true);

                // showOpenDialog blocks until the dialog closes, with this menu's root pane as its
                // parent.
                int result = fileChooser.showOpenDialog(CinemaToolsMenu.super.getRootPane());
                // Cancel, closing the dialog or an error gives another result, and then nothing is
                // loaded.
                if(result == JFileChooser.APPROVE_OPTION)
                {
                    loadDevicesFile(fileChooser.getSelectedFile());
                }
            }

            // DeviceFile reads and processes the file in its constructor, so creating it is the
            // whole load; the instance is not kept.
            private void loadDevicesFile(File file)
            {
                new DeviceFile(file);
            }
        });
        super.add(openLocalDevicesFileMenuItem);

        JMenuItem openRemoteDevicesFileMenuItem = new JMenuItem("Open Remote Devices File");
        openRemoteDevicesFileMenuItem.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // One unit is picked, as Open Remote Macro File does; no choice or several do nothing.
                JniorSelectionDialog jniorSelectionDialog = new JniorSelectionDialog(null, true);
                jniorSelectionDialog.setVisible(true);
                JniorInfo[] selectedJniors = jniorSelectionDialog.getSelectedJniors();
                // The null test comes first so length is never read from a null array.
                if((null == selectedJniors) || (1 != selectedJniors.length))
                {
                    return;
                }
                // The chosen unit's info is converted to the janoslib form before the opener
                // receives it.
                final RemoteCinemaFileOpener remoteFileOpener = new RemoteCinemaFileOpener(selectedJniors[0].toJanoslibJniorInfo());
                remoteFileOpener.setTitle("Remote Device File Opener");
                // the names that the local chooser's Devices Files filter accepts
                remoteFileOpener.setFilenameFilter((dir, filename) -> filename.startsWith("devices") && filename.endsWith(".csv"));
                ToastNotifications.getInstance().display(new InProgressMessageToast(remoteFileOpener));
                // Once the opener has completed, a downloaded file loads as a local one does; with no
                // devices file on the unit there is none, and the toast says so.
                remoteFileOpener.addProgressUpdateListener(progressEvent ->
                {
                    if(remoteFileOpener.getResult().hasCompleted() && (null != remoteFileOpener.getLocalFile()))
                    {
                        loadDevicesFile(remoteFileOpener.getLocalFile());
                    }
                });
                // The listener is registered before start(), so it is in place before the opener
                // begins.
                remoteFileOpener.start();
            }

            // Same as the local item's helper; each anonymous listener keeps its own copy.
            private void loadDevicesFile(File file)
            {
                new DeviceFile(file);
            }
        });
        super.add(openRemoteDevicesFileMenuItem);
    }

    private void addOpenMacroFileMenuItem()
    {
        JMenuItem openLocalMacroFileMenuItem = new JMenuItem("Open Local Macro File");
        openLocalMacroFileMenuItem.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The opener's constructor shows the chooser and adds the tab, so nothing is
                // returned or kept here.
                new LocalMacroFileOpener(CinemaToolsMenu.this.getRootPane());
            }
        });
        super.add(openLocalMacroFileMenuItem);

        JMenuItem openRemoteMacroFileMenuItem = new JMenuItem("Open Remote Macro File");
        openRemoteMacroFileMenuItem.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // The constructor connects, downloads and opens the tab; IOExceptions from it
                    // are logged at SEVERE with no message text.
                    new RemoteMacroFileOpener(CinemaToolsMenu.this.getRootPane());
                }
                catch(IOException ex)
                {
                    Logger.getLogger(CinemaToolsMenu.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        super.add(openRemoteMacroFileMenuItem);
    }
}
