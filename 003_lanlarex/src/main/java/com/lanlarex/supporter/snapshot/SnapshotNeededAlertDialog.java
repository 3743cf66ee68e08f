/*
 * Dialog that warns that JNIORs lack a recent snapshot and offers three links. Snooze 2 Weeks
 * stores the current time plus 14 days as the next snapshot alert time. Never Alert Again stores
 * the largest long value as that time. Dismiss stores nothing. Every link then hides the dialog
 * with setVisible(false), and times are written as epoch milliseconds through ApplicationConfig.
 */
package com.lanlarex.supporter.snapshot;

import com.lanlarex.supporter.ApplicationConfig;
import com.lanlarex.supporter.ui.JLinkLabel;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class SnapshotNeededAlertDialog extends JDialog {

  public SnapshotNeededAlertDialog(Frame parent, boolean modal) {
    super(parent, modal);
    initComponents();
    // Passing null centers the dialog on the screen rather than over the parent.
    this.setLocationRelativeTo(null);
  }

  /**
   * The GEN-BEGIN and GEN-END markers delimit code that the NetBeans form editor rewrites, so
   * layout changes belong in the form rather than here.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    jPanel1 = new JPanel();
    jTextArea1 = new JTextArea();
    snooze2WeeksLink = new JLinkLabel();
    neverAlertAgainLink = new JLinkLabel();
    dismissLink = new JLinkLabel();

    // DISPOSE_ON_CLOSE applies only to the window's close button; the links hide the dialog
    // without disposing it.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Snapshot Action Needed");
    setResizable(false);
    // The content pane uses AbsoluteLayout and holds only the panel, placed at the origin with a
    // fixed 460 by 140 size. The panel lays out its own children with GroupLayout.
    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    jTextArea1.setEditable(false);
    // The text area is read-only, borderless and painted in the panel background color so the
    // message reads like a label. Font style 1 is bold.
    jTextArea1.setBackground(javax.swing.UIManager.getDefaults().getColor("Panel.background"));
    jTextArea1.setColumns(20);
    jTextArea1.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
    jTextArea1.setLineWrap(true);
    jTextArea1.setRows(5);
    jTextArea1.setText("JNIORs have been found that have either not yet had a Snapshot taken or it has been a while since a backup has been taken.  It is recommened that you take periodic snapshots of your JNIORs as backups.");
    jTextArea1.setWrapStyleWord(true);
    jTextArea1.setBorder(null);

    snooze2WeeksLink.setText("Snooze 2 Weeks");
    snooze2WeeksLink.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        snooze2WeeksLinkMouseClicked(evt);
      }
    });

    neverAlertAgainLink.setText("Never Alert Again");
    neverAlertAgainLink.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        neverAlertAgainLinkMouseClicked(evt);
      }
    });

    dismissLink.setText("Dismiss");
    dismissLink.setToolTipText("");
    dismissLink.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        dismissLinkMouseClicked(evt);
      }
    });

    // Horizontally, the three links sit in one row below the text area, inside 20 and 32 pixel
    // margins. The stretchable gap before Dismiss pushes it to the right edge.
    javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
    jPanel1.setLayout(jPanel1Layout);
    jPanel1Layout.setHorizontalGroup(
      jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
        .addGap(20, 20, 20)
        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
          .addGroup(jPanel1Layout.createSequentialGroup()
            .addComponent(snooze2WeeksLink, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(neverAlertAgainLink, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
            .addComponent(dismissLink, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
          .addComponent(jTextArea1))
        .addGap(32, 32, 32))
    );
    // Vertically, the text area is fixed at 47 pixels, and the link row sits 18 pixels below it on
    // a shared baseline.
    jPanel1Layout.setVerticalGroup(
      jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGroup(jPanel1Layout.createSequentialGroup()
        .addGap(28, 28, 28)
        .addComponent(jTextArea1, javax.swing.GroupLayout.PREFERRED_SIZE, 47, javax.swing.GroupLayout.PREFERRED_SIZE)
        .addGap(18, 18, 18)
        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
          .addComponent(snooze2WeeksLink, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(neverAlertAgainLink, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
          .addComponent(dismissLink, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
        .addContainerGap(33, Short.MAX_VALUE))
    );

    getContentPane().add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 460, 140));

    pack();
  }// </editor-fold>//GEN-END:initComponents

  private void snooze2WeeksLinkMouseClicked(MouseEvent evt) {//GEN-FIRST:event_snooze2WeeksLinkMouseClicked
    Calendar calendar = Calendar.getInstance();

    // Adding to DAY_OF_YEAR rolls over month and year ends. The nominal span is 14 × 86,400,000 =
    // 1,209,600,000 ms, but a daylight-saving change in the default time zone can shift it by an
    // hour.
    calendar.add(Calendar.DAY_OF_YEAR, 14);
    Date date = calendar.getTime();

    ApplicationConfig.setNextSnapshotAlertTime(date.getTime());
    this.setVisible(false);
  }//GEN-LAST:event_snooze2WeeksLinkMouseClicked

  private void neverAlertAgainLinkMouseClicked(MouseEvent evt) {//GEN-FIRST:event_neverAlertAgainLinkMouseClicked
    // Wrapping in a Date and reading getTime returns Long.MAX_VALUE unchanged, the largest time
    // that can be stored.
    Date date = new Date(Long.MAX_VALUE);
    ApplicationConfig.setNextSnapshotAlertTime(date.getTime());
    this.setVisible(false);
  }//GEN-LAST:event_neverAlertAgainLinkMouseClicked

  private void dismissLinkMouseClicked(MouseEvent evt) {//GEN-FIRST:event_dismissLinkMouseClicked
    // Hides the dialog without writing an alert time, so the stored schedule is left as it was.
    this.setVisible(false);
  }//GEN-LAST:event_dismissLinkMouseClicked

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private JLinkLabel dismissLink;
  private JPanel jPanel1;
  private JTextArea jTextArea1;
  private JLinkLabel neverAlertAgainLink;
  private JLinkLabel snooze2WeeksLink;
  // End of variables declaration//GEN-END:variables
}
