/*
 * Shows four check boxes that edit general settings held in GeneralConfig, one per grid row. The
 * constructor builds the boxes and then copies the stored values into them. Each time the panel is
 * shown it copies the values again and enables the menu-icon box only when the system is not
 * Windows 10 or later. A click on any box writes its new state straight to GeneralConfig, so there
 * is no separate apply step. Loading uses setSelected, which fires no ActionEvent, so reading the
 * config never writes it back.
 */
package com.lanlarex.supporter.ui.properties;

import com.lanlarex.supporter.Constants;
import com.lanlarex.supporter.config.GeneralConfig;

import javax.swing.JPanel;

public class GeneralPropertiesPanel extends JPanel {

    /**
     * Creates new form GeneralPropertiesPanel
     */
    public GeneralPropertiesPanel() {
        // Must run first because loadConfig reads through the check box fields, which are null
        // until this creates them.
        initComponents();
        loadConfig();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated
    // Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        showFullOsVersionInBeacon = new javax.swing.JCheckBox();
        useIconsInMainMenuCheckBox = new javax.swing.JCheckBox();
        showIconsWithTextMenuCheckBox = new javax.swing.JCheckBox();
        showCinemaInMainMenuCheckBox = new javax.swing.JCheckBox();

        // componentShown fires each time the panel becomes visible, so the boxes are refreshed
        // from GeneralConfig on every display and not only at construction.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            @Override
            public void componentShown(java.awt.event.ComponentEvent evt) {
                formComponentShown(evt);
            }
        });
        // Zero rows with one column lets the grid add one row per box, stacked in the order the
        // boxes are added below.
        setLayout(new java.awt.GridLayout(0, 1));

        showFullOsVersionInBeacon.setText("Show Full OS Version in Beacon");
        showFullOsVersionInBeacon.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showFullOsVersionInBeaconActionPerformed(evt);
            }
        });
        add(showFullOsVersionInBeacon);

        useIconsInMainMenuCheckBox.setText("Use Icons in Main Menu (If Applicable)");
        useIconsInMainMenuCheckBox.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                useIconsInMainMenuCheckBoxActionPerformed(evt);
            }
        });
        add(useIconsInMainMenuCheckBox);

        showIconsWithTextMenuCheckBox.setText("Show Icons With Text");
        showIconsWithTextMenuCheckBox.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showIconsWithTextMenuCheckBoxActionPerformed(evt);
            }
        });
        add(showIconsWithTextMenuCheckBox);

        showCinemaInMainMenuCheckBox.setText("Enable Cinema Menu Item in Main Menu");
        showCinemaInMainMenuCheckBox.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showCinemaInMainMenuCheckBoxActionPerformed(evt);
            }
        });
        add(showCinemaInMainMenuCheckBox);
    }// </editor-fold>//GEN-END:initComponents

    private void formComponentShown(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentShown
        // Reloads so that values changed elsewhere while the panel was hidden are shown.
        loadConfig();

        /* Menu icons are disabled on Windows 10 and later. */
        boolean iconsAvailable = true;
        // Only Windows names are checked, so on other systems the box stays enabled. os.version is
        // parsed as a double: "10.0" gives 10.0 and disables the box, while "6.1" gives 6.1 and
        // leaves it enabled.
        if (Constants.OS_NAME.toLowerCase().startsWith("windows")) {
            System.out.println(System.getProperty("os.version"));
            double osVersion = Double.parseDouble(System.getProperty("os.version"));
            if (10.0 <= osVersion) {
                iconsAvailable = false;
            }
        }
        // Disabling only blocks editing; the box still shows the stored value set by loadConfig
        // above.
        useIconsInMainMenuCheckBox.setEnabled(iconsAvailable);
    }// GEN-LAST:event_formComponentShown

    private void showIconsWithTextMenuCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_showIconsWithTextMenuCheckBoxActionPerformed
        // Saves on every click, using the box's state after the click.
        GeneralConfig.setIconsWithText(showIconsWithTextMenuCheckBox.isSelected());

    }// GEN-LAST:event_showIconsWithTextMenuCheckBoxActionPerformed

    private void useIconsInMainMenuCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_useIconsInMainMenuCheckBoxActionPerformed
        GeneralConfig.setMainMenuUseIcons(useIconsInMainMenuCheckBox.isSelected());

    }// GEN-LAST:event_useIconsInMainMenuCheckBoxActionPerformed

    private void showCinemaInMainMenuCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_showCinemaInMainMenuCheckBoxActionPerformed
        GeneralConfig.setShowCinemaInMainMenu(showCinemaInMainMenuCheckBox.isSelected());
    }// GEN-LAST:event_showCinemaInMainMenuCheckBoxActionPerformed

    private void showFullOsVersionInBeaconActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_showFullOsVersionInBeaconActionPerformed
        GeneralConfig.setShowFullOsVersion(showFullOsVersionInBeacon.isSelected());
    }// GEN-LAST:event_showFullOsVersionInBeaconActionPerformed

    /**
     * Copies the four stored flags into the boxes; it is called from the constructor and on every
     * show.
     */
    private void loadConfig() {
        showFullOsVersionInBeacon.setSelected(GeneralConfig.getShowFullOsVersion());
        useIconsInMainMenuCheckBox.setSelected(GeneralConfig.getMainMenuUseIcons());
        showIconsWithTextMenuCheckBox.setSelected(GeneralConfig.getIconsWithText());
        showCinemaInMainMenuCheckBox.setSelected(GeneralConfig.getShowCinemaInMainMenu());
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox showCinemaInMainMenuCheckBox;

    private javax.swing.JCheckBox showFullOsVersionInBeacon;

    private javax.swing.JCheckBox showIconsWithTextMenuCheckBox;

    private javax.swing.JCheckBox useIconsInMainMenuCheckBox;
    // End of variables declaration//GEN-END:variables
}
