/*
 * Modal, warning-styled toast that asks for the credentials of the target named by the JniorInfo's
 * toString. The constructor builds a GroupLayout panel with username and password fields, sets it
 * as the message, and adds OK and Cancel buttons that hide the toast through ToastNotifications;
 * only OK records OK_OPTION. Pressing Enter in the username field moves focus to the password
 * field, and pressing Enter there triggers OK. Callers check getResult and then read getUsername
 * and getPassword.
 */
package com.lanlarex.supporter.ui.toasts;

import com.lanlarex.janoslib.net.beacon.JniorInfo;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class LoginToast extends OptionPaneToast {
  private final JniorInfo _jniorInfo;
  /**
   * Kept as a field so that the password field's Enter handler can click it.
   */
  private final JButton okButton;
  private JPanel credentialsPanel;
  private JLabel jLabel1;
  private JLabel jLabel2;
  private JPasswordField passwordTextField;
  private JLabel titleLabel;
  private JTextField usernameTextField;

  /**
   * _jniorInfo must be assigned before init, which reads it for the title, and init must run
   * before setMessage, which needs credentialsPanel.
   */
  public LoginToast(JniorInfo jniorInfo) {
    _jniorInfo = jniorInfo;

    init();

    super.setModal(true);
    super.setMessage(credentialsPanel);
    super.setMessageType(WARNING_MESSAGE);

    okButton = new JButton("OK");
    okButton.addActionListener((e) -> {
      ToastNotifications.getInstance().hide(this);
      _result = OK_OPTION;
    });

    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener((e) -> {
      ToastNotifications.getInstance().hide(this);
    });
    super.setOptions(new JButton[] { okButton, cancelButton });

    // Runs after init, because the listeners attach to fields that init creates.
    addKeyListeners();
  }

  private void addKeyListeners() {
    usernameTextField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if(KeyEvent.VK_ENTER == e.getKeyCode()) {
          passwordTextField.grabFocus();
        }
      }
    });

    passwordTextField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if(KeyEvent.VK_ENTER == e.getKeyCode()) {
          // doClick runs the same listener as a mouse click, so the toast hides and records
          // OK_OPTION.
          okButton.doClick();
        }
      }
    });
  }

  public String getUsername() {
    return usernameTextField.getText();
  }

  public String getPassword() {
    // Builds a String from the char array that JPasswordField returns.
    return new String(passwordTextField.getPassword());
  }

  /**
   * Creates the title, the two labels and the two fields, then lays them out with a title row
   * above two label-and-field rows.
   */
  private void init() {
    credentialsPanel = new javax.swing.JPanel();
    credentialsPanel.setOpaque(false);
    titleLabel = new javax.swing.JLabel();
    // The title is the JniorInfo's toString followed by " needs credentials".
    titleLabel.setText(_jniorInfo.toString() + " needs credentials");
    jLabel1 = new javax.swing.JLabel("Username:");
    jLabel2 = new javax.swing.JLabel("Password:");
    usernameTextField = new javax.swing.JTextField();
    passwordTextField = new javax.swing.JPasswordField();

    GroupLayout credentialsPanelLayout = new GroupLayout(credentialsPanel);
    credentialsPanel.setLayout(credentialsPanelLayout);
    // The second row group starts with a stretchable gap of at least 21, which pushes the
    // right-aligned labels and the fields toward the trailing edge. The fields share a
    // non-resizable column, so the username field takes the width set by the password field's
    // fixed 137.
    credentialsPanelLayout.setHorizontalGroup(
      credentialsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(credentialsPanelLayout.createSequentialGroup()
          .addContainerGap()
          .addComponent(titleLabel)
          .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        .addGroup(GroupLayout.Alignment.TRAILING, credentialsPanelLayout.createSequentialGroup()
          .addContainerGap(21, Short.MAX_VALUE)
          .addGroup(credentialsPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addComponent(jLabel1)
            .addComponent(jLabel2))
          .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
          .addGroup(credentialsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
            .addComponent(usernameTextField)
            .addComponent(passwordTextField, GroupLayout.PREFERRED_SIZE, 137, GroupLayout.PREFERRED_SIZE))
          .addContainerGap())
    );
    // Rows use baseline alignment so each label lines up with its field's text, and a final gap of
    // 0 to 23 absorbs extra height.
    credentialsPanelLayout.setVerticalGroup(
      credentialsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(credentialsPanelLayout.createSequentialGroup()
          .addComponent(titleLabel)
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addGroup(credentialsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(usernameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(jLabel1))
          .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
          .addGroup(credentialsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(jLabel2)
            .addComponent(passwordTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
          .addGap(0, 23, Short.MAX_VALUE))
    );
  }
}
