/*
 * Keeps two Beacon display options, opening a console on double click and column reordering, in
 * step with the static flags in BeaconConfig. loadConfig copies both flags into the checkboxes at
 * construction and again each time the panel is shown, so changes made elsewhere appear on every
 * show. Clicking a checkbox writes its new state back straight away, with no apply step.
 */
package com.lanlarex.supporter.ui.properties;

import com.lanlarex.supporter.config.BeaconConfig;

/**
 * Panel for configuring Beacon specific properties.
 */
public class BeaconPropertiesPanel extends javax.swing.JPanel {

    public BeaconPropertiesPanel() {
        // initComponents must run before loadConfig, which writes into the checkboxes it creates.
        initComponents();
        loadConfig();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        doubleClickOpenConsoleCheckBox = new javax.swing.JCheckBox();
        allowColumnReorderingCheckBox = new javax.swing.JCheckBox();

        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                formComponentShown(evt);
            }
        });
        // One column with as many rows as components, so each checkbox gets its own full-width
        // row.
        setLayout(new java.awt.GridLayout(0, 1));

        doubleClickOpenConsoleCheckBox.setText("Double clicking unit opens Console Session");
        // An ActionListener fires for user clicks but not for setSelected, so loadConfig can set
        // the boxes without writing the same values back to BeaconConfig.
        doubleClickOpenConsoleCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doubleClickOpenConsoleCheckBoxActionPerformed(evt);
            }
        });
        add(doubleClickOpenConsoleCheckBox);

        allowColumnReorderingCheckBox.setText("Allow Column Reordering");
        allowColumnReorderingCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                allowColumnReorderingCheckBoxActionPerformed(evt);
            }
        });
        add(allowColumnReorderingCheckBox);
    }// </editor-fold>

    private void formComponentShown(java.awt.event.ComponentEvent evt) {
        loadConfig();
    }

    @SuppressWarnings("UnusedParameters")
    private void doubleClickOpenConsoleCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
        BeaconConfig.setDoubleClickOpensConsoleSession(doubleClickOpenConsoleCheckBox.isSelected());
    }

    @SuppressWarnings("UnusedParameters")
    private void allowColumnReorderingCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
        BeaconConfig.setAllowColumnReordering(allowColumnReorderingCheckBox.isSelected());
    }

    private void loadConfig(){
        doubleClickOpenConsoleCheckBox.setSelected(BeaconConfig.getDoubleClickOpensConsoleSession());
        allowColumnReorderingCheckBox.setSelected(BeaconConfig.getAllowColumnReordering());
    }

    private javax.swing.JCheckBox allowColumnReorderingCheckBox;
    private javax.swing.JCheckBox doubleClickOpenConsoleCheckBox;
}
