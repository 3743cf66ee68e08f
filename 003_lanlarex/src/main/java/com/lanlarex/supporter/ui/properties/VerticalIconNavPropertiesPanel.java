/*
 * Lays out two check boxes, one above the other, for the vertical icon navigation options. The
 * colored-icons box is created disabled, so the user can toggle only the text box. The show and
 * action handlers are wired but have empty bodies. A click therefore changes only the box's own
 * check state, and nothing is read from or written to any settings store. The panel holds no state
 * beyond the two boxes.
 */
package com.lanlarex.supporter.ui.properties;

import javax.swing.JPanel;

public class VerticalIconNavPropertiesPanel extends JPanel {

    /**
     * Creates new form VerticalIconNavPropertiesPanel
     */
    public VerticalIconNavPropertiesPanel() {
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated
    // Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        useColoredIconsCheckBox = new javax.swing.JCheckBox();
        showTextCheckBox = new javax.swing.JCheckBox();

        addComponentListener(new java.awt.event.ComponentAdapter() {
            @Override
            public void componentShown(java.awt.event.ComponentEvent evt) {
                formComponentShown(evt);
            }
        });

        useColoredIconsCheckBox.setText("Show Colored Icons");
        // Starts disabled, and nothing in this class enables it again.
        useColoredIconsCheckBox.setEnabled(false);
        useColoredIconsCheckBox.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                useColoredIconsCheckBoxActionPerformed(evt);
            }
        });

        showTextCheckBox.setText("Show Text");
        showTextCheckBox.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showTextCheckBoxActionPerformed(evt);
            }
        });

        // GroupLayout needs every component in both a horizontal and a vertical group, or layout
        // fails.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, both boxes share one left-aligned column after the container gap. The
        // trailing gap prefers 266 pixels but may stretch to Short.MAX_VALUE, so extra width goes
        // to the right of the boxes.
        layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addContainerGap()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(useColoredIconsCheckBox).addComponent(showTextCheckBox))
                        .addContainerGap(266, Short.MAX_VALUE)));
        // Vertically, the boxes follow each other with the platform's related-item gap, and a
        // trailing gap preferring 248 pixels absorbs extra height below them.
        layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup().addContainerGap().addComponent(useColoredIconsCheckBox)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(showTextCheckBox).addContainerGap(248, Short.MAX_VALUE)));
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Runs on each show but does nothing.
     */
    private void formComponentShown(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentShown
    }// GEN-LAST:event_formComponentShown

    private void useColoredIconsCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_useColoredIconsCheckBoxActionPerformed
    }// GEN-LAST:event_useColoredIconsCheckBoxActionPerformed

    private void showTextCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_showTextCheckBoxActionPerformed
    }// GEN-LAST:event_showTextCheckBoxActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables

    private javax.swing.JCheckBox showTextCheckBox;

    private javax.swing.JCheckBox useColoredIconsCheckBox;
    // End of variables declaration//GEN-END:variables
}
