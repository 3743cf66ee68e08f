/*
 * Adds a "Backup" menu whose "Enabled" checkbox mirrors the stored config flag. Each click inverts
 * the saved value rather than trusting the checkbox state, saves it, sets the checkbox to match,
 * then wakes the engine so it sees the change.
 */
package com.lanlarex.supporter.backup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class BackupMenu
{
    private final JMenuBar _menuBar;
    private JMenuItem _menuQuery;

    public BackupMenu(JMenuBar menuBar)
    {
        _menuBar = menuBar;
    }

    public void createMenu()
    {
        JMenu menuBackup = new JMenu("Backup");
        _menuBar.add(menuBackup);

        // The initial tick comes from the saved config, so it matches the file as loaded by
        // BackupServicesConfig.init().
        boolean isEnabled = BackupServicesConfig.isEnabled();
        JCheckBoxMenuItem menuEnabled = new JCheckBoxMenuItem("Enabled");
        menuEnabled.setSelected(isEnabled);
        menuEnabled.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                boolean isEnabled = BackupServicesConfig.isEnabled();
                isEnabled = !isEnabled;
                BackupServicesConfig.setEnabled(isEnabled);
                menuEnabled.setSelected(isEnabled);

                // Let the Backup Service Engine know that the config changed.
                BackupServiceEngine.configChanged();
            }
        });
        menuBackup.add(menuEnabled);
    }
}
