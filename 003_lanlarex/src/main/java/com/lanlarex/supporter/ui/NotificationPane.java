/*
 * Hosts the notification list in a single closable tab, feeding it from the shared
 * NotificationCollection at construction and, for later additions, through a listener. Every
 * notification passed through addNotification is written to a rolling log, shown as a toast if it
 * is an error, and appended to the list model. Popup-menu and mouse actions map the selected list
 * row back to the collection by counting from its end, so row 0 corresponds to the collection's
 * last element. Removal updates both the list model and the collection.
 */
package com.lanlarex.supporter.ui;

import com.formdev.flatlaf.ui.FlatTabbedPaneUI;
import com.lanlarex.supporter.Notification;
import com.lanlarex.supporter.NotificationCollection;
import com.lanlarex.supporter.NotificationListener;
import com.lanlarex.supporter.RollingLog;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.ui.toasts.ErrorMessageToast;
import com.lanlarex.supporter.ui.toasts.ToastNotifications;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class NotificationPane extends javax.swing.JPanel {

  /**
   * Backs jList1 in place of the designer's placeholder model. It and NotificationCollection must
   * be kept in step, because row indexes are translated into collection positions.
   */
  private final NotificationListModel _notificationListModel = new NotificationListModel();
  /**
   * Description of the most recent error that raised a toast; it is used only to suppress an
   * immediate repeat and is not reset anywhere in this class, not even when the list is cleared.
   */
  private String _lastErrorMessage = null;

  public NotificationPane() {
    initComponents();

    FlatTabbedPaneUI flatTabbedPaneUI = new FlatTabbedPaneUI();
    this.jTabbedPane1.setUI(flatTabbedPaneUI);
    // These client properties are read by the FlatLaf tabbed pane UI installed just above;
    // tabClosable gives the tab a close button.
    this.jTabbedPane1.putClientProperty("JTabbedPane.tabClosable", true);
    this.jTabbedPane1.putClientProperty("JTabbedPane.tabCloseToolTipText", "Close");
    // Closing the tab does not remove it. The callback asks the main frame to hide the
    // notifications instead.
    this.jTabbedPane1.putClientProperty("JTabbedPane.tabCloseCallback", (BiConsumer<JTabbedPane, Integer>) (tabPane, tabIndex) -> {
      SupporterMain.getMainFrame().hideNotifications();
    });

    this.jList1.setCellRenderer(new FocusedTitleListCellRenderer());
    // Replaces the placeholder string model installed by initComponents, so this must run after
    // initComponents.
    this.jList1.setModel(_notificationListModel);
    this.jList1.setComponentPopupMenu(jPopupMenu1);
    // Only additions are mirrored into the list; removals reported by the collection leave the
    // list model unchanged.
    NotificationCollection.addListener(new NotificationListener() {
      @Override
      public void notificationAdded(Notification notification) {
        addNotification(notification);
      }

      @Override
      public void notificationRemoved(Notification notification) {

      }
    });

    // Notifications that already existed are replayed through addNotification, so they are logged
    // again and errors among them can raise a toast.
    ArrayList<Notification> notifications = NotificationCollection.getNotifications();
    Iterator<Notification> iterator = notifications.iterator();
    while (iterator.hasNext()) {
      Notification notification = iterator.next();
      this.addNotification(notification);
    }

    // refresh calls updateUI on the list, reinstalling its UI delegate so the replayed entries are
    // laid out and painted.
    this.refresh();
  }

  private void addNotification(Notification notification) {
    // Add to our log file for long term tracking
    try {
      // Only ERROR maps to SEVERE; every other level, including warning, is logged at INFO.
      Level level = Level.INFO;
      if (Notification.ERROR == notification.getLevel()) {
        level = Level.SEVERE;
      }
      String descriptionString = notification.getDescription();
      // The user object, which the double-click dialog shows as a stack trace, goes on a new line
      // after the description so the log keeps the full details.
      if (null != notification.getUserObject()) {
        descriptionString += "\n" + notification.getUserObject();
      }
      LogRecord logRecord = new LogRecord(level, descriptionString);
      // The record carries the notification's own timestamp rather than the time of logging, which
      // keeps replayed notifications at their original time.
      logRecord.setMillis(notification.getTimestamp());
      Logger log = RollingLog.getLogger("Notification");
      log.log(logRecord);
    }
    catch (Exception ex) {
      // A logging failure is printed and swallowed so the toast and list update below still
      // happen.
      ex.printStackTrace();
    }

    // Show a toast
    if (Notification.ERROR == notification.getLevel()) {
      try {
        // Prevent showing the same message twice in a row
        if (null == _lastErrorMessage || !_lastErrorMessage.equalsIgnoreCase(notification.getDescription())) {
          _lastErrorMessage = notification.getDescription();
          ToastNotifications.getInstance().display(new ErrorMessageToast(notification.getDescription()));
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    // Added last, so the entry reaches the list even if logging or the toast failed.
    _notificationListModel.addNotification(notification);
  }

  /**
   * Each call builds a new, standalone credentials form; the username and password fields are
   * created locally and only the enclosing panel is returned.
   */
  public java.awt.Component getPanel() {
    JLabel titleLabel = new JLabel();
    JLabel jLabel1 = new JLabel();
    JTextField usernameTextField = new JTextField();
    JLabel jLabel2 = new JLabel();
    JPasswordField passwordTextField = new JPasswordField();
    JPanel credentialsPanel = new JPanel();

    titleLabel.setText(" needs credentials");

    jLabel1.setText("Username:");

    jLabel2.setText("Password:");

    GroupLayout credentialsPanelLayout = new GroupLayout(credentialsPanel);
    credentialsPanel.setLayout(credentialsPanelLayout);
    // Horizontally, the title sits on its own row, while the two labels are right-aligned in one
    // column and the fields share a column; the password field is held at 137 pixels wide.
    credentialsPanelLayout.setHorizontalGroup(credentialsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(credentialsPanelLayout.createSequentialGroup().addContainerGap().addComponent(titleLabel).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addGroup(GroupLayout.Alignment.TRAILING, credentialsPanelLayout.createSequentialGroup().addContainerGap(21, Short.MAX_VALUE).addGroup(credentialsPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabel1).addComponent(jLabel2)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(credentialsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(usernameTextField).addComponent(passwordTextField, GroupLayout.PREFERRED_SIZE, 137, GroupLayout.PREFERRED_SIZE)).addContainerGap()));
    // Vertically, the title comes first, then each label-and-field pair aligned on its text
    // baseline, then a trailing gap with a preferred 23 pixels that can shrink to 0 or grow.
    credentialsPanelLayout.setVerticalGroup(credentialsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(credentialsPanelLayout.createSequentialGroup().addComponent(titleLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(credentialsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(usernameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jLabel1)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(credentialsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel2).addComponent(passwordTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(0, 23, Short.MAX_VALUE)));

    return credentialsPanel;
  }

  private void refresh() {
    // updateUI reinstalls the list's look-and-feel delegate, forcing cell sizes and painting to be
    // recomputed.
    this.jList1.updateUI();
  }


  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    jPopupMenu1 = new javax.swing.JPopupMenu();
    removeAllNotificationsMenuItem = new javax.swing.JMenuItem();
    removeNotificationMenuItem = new javax.swing.JMenuItem();
    copyDetailsMenuItem = new javax.swing.JMenuItem();
    jTabbedPane1 = new javax.swing.JTabbedPane();
    jScrollPane1 = new javax.swing.JScrollPane();
    jList1 = new javax.swing.JList<>();

    // The remove item's enabled state is refreshed each time the popup becomes visible.
    jPopupMenu1.addComponentListener(new java.awt.event.ComponentAdapter() {
      @Override
      public void componentShown(java.awt.event.ComponentEvent evt) {
        jPopupMenu1ComponentShown(evt);
      }
    });

    removeAllNotificationsMenuItem.setText("Remove All Notifications");
    removeAllNotificationsMenuItem.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        removeAllNotificationsMenuItemActionPerformed(evt);
      }
    });
    jPopupMenu1.add(removeAllNotificationsMenuItem);

    removeNotificationMenuItem.setText("Remove Notification");
    removeNotificationMenuItem.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        removeNotificationMenuItemActionPerformed(evt);
      }
    });
    jPopupMenu1.add(removeNotificationMenuItem);

    copyDetailsMenuItem.setText("Copy Details");
    copyDetailsMenuItem.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        copyDetailsMenuItemActionPerformed(evt);
      }
    });
    jPopupMenu1.add(copyDetailsMenuItem);

    setLayout(new java.awt.BorderLayout());

    jTabbedPane1.setFocusable(false);

    // Placeholder model from the form designer; the constructor swaps in the notification model.
    jList1.setModel(new javax.swing.AbstractListModel<String>() {
      String[] strings = {"Item 1", "Item 2", "Item 3", "Item 4", "Item 5"};

      @Override
      public int getSize() {
        return strings.length;
      }

      @Override
      public String getElementAt(int i) {
        return strings[i];
      }
    });
    jList1.addMouseListener(new java.awt.event.MouseAdapter() {
      @Override
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        jList1MouseClicked(evt);
      }
    });
    jScrollPane1.setViewportView(jList1);

    jTabbedPane1.addTab("Notifications", jScrollPane1);

    add(jTabbedPane1, java.awt.BorderLayout.CENTER);
  }// </editor-fold>//GEN-END:initComponents

  private void removeNotificationMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
    int selectedIndex = this.jList1.getSelectedIndex();
    if (0 <= selectedIndex) {
      _notificationListModel.remove(selectedIndex);
      // The list index is converted to a collection position by counting from the end: with 5
      // notifications, row 0 removes position 4. The size is read before the collection shrinks,
      // so the model removal just above does not skew it.
      NotificationCollection.getInstance().remove(NotificationCollection.getNotifications().size() - selectedIndex - 1);
    }
  }

  private void jPopupMenu1ComponentShown(java.awt.event.ComponentEvent evt) {
    // The item is disabled when the collection is empty. It stays enabled when nothing is
    // selected, but the handler then does nothing because the index is -1.
    this.removeNotificationMenuItem.setEnabled(!(NotificationCollection.getNotifications().isEmpty()));
  }

  private void jList1MouseClicked(java.awt.event.MouseEvent evt) {
    // A left double-click opens the selected notification's user object as text in an 800 by 800
    // read-only, unwrapped dialog; notifications without a user object open nothing.
    if (MouseEvent.BUTTON1 == evt.getButton() && 2 == evt.getClickCount()) {
      int row = jList1.getSelectedIndex();
      if (-1 != row) {
        ArrayList<Notification> notifications = NotificationCollection.getNotifications();
        // Same end-relative mapping as removal: row 0 reads the collection's last element.
        Notification notification = notifications.get(notifications.size() - row - 1);
        if (null != notification.getUserObject()) {
          String stackTrace = String.valueOf(notification.getUserObject());
          JTextArea textArea = new JTextArea(stackTrace);
          textArea.setEditable(false);
          textArea.setLineWrap(false);
          textArea.setWrapStyleWord(false);
          JScrollPane scrollPane = new JScrollPane(textArea);
          scrollPane.setBorder(null);
          scrollPane.setPreferredSize(new Dimension(800, 800));
          JOptionPane.showMessageDialog(this, scrollPane, "Stacktrace", JOptionPane.ERROR_MESSAGE);
        }
      }
    }

    // Select the row under the cursor on right-click
    if (MouseEvent.BUTTON3 == evt.getButton()) {
      // Right-click moves the selection to the clicked row so the popup actions apply to it.
      // locationToIndex picks the closest row, so a click below the last row selects the last row.
      int clickedIndex = jList1.locationToIndex(evt.getPoint());
      jList1.setSelectedIndex(clickedIndex);
    }
  }

  private void copyDetailsMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
    int selectedRow = this.jList1.getSelectedIndex();
    if (-1 != selectedRow) {
      ArrayList<Notification> notifications = NotificationCollection.getNotifications();
      Notification notification = notifications.get(notifications.size() - selectedRow - 1);
      // The copied text is the date and description joined by " - ", followed by the user object
      // on the next line when there is one.
      String detailsString = String.format("%s - %s", new Date(notification.getTimestamp()).toString(), notification.getDescription());
      if (null != notification.getUserObject()) {
        String stackTrace = String.valueOf(notification.getUserObject());
        detailsString = String.format("%s\n%s", detailsString, stackTrace);
      }
      StringSelection stringSelection = new StringSelection(detailsString);
      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      clipboard.setContents(stringSelection, null);
      JOptionPane.showMessageDialog(SupporterMain.getMainFrame(), "Notification Details have been copied to the clipboard");
    }
  }

  private void removeAllNotificationsMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
    // Clears the list model and the collection together so later row-to-position mapping stays
    // aligned.
    _notificationListModel.clear();
    NotificationCollection.getInstance().clear();
  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JMenuItem copyDetailsMenuItem;
  /**
   * Typed as a list of strings by the designer, though the constructor installs the notification
   * model and renderer on it.
   */
  private javax.swing.JList<String> jList1;
  private javax.swing.JPopupMenu jPopupMenu1;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JTabbedPane jTabbedPane1;
  private javax.swing.JMenuItem removeAllNotificationsMenuItem;
  private javax.swing.JMenuItem removeNotificationMenuItem;
  // End of variables declaration//GEN-END:variables
}
