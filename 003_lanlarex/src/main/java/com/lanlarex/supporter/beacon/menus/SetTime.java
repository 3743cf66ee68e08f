/*
 * Sets a JNIOR's clock to this machine's local time by connecting, sending a date command and
 * disconnecting. The object registers itself as the connection's authentication listener before
 * connecting, so login failures come back to onAuthenticationFailed. That method retries once with
 * the stored credentials and then prompts the user. Credentials the user enters are saved back
 * onto the JniorInfo.
 */
package com.lanlarex.supporter.beacon.menus;

import com.lanlarex.janoslib.net.beacon.JniorInfo;
import com.lanlarex.supporter.JniorControlConnection;
import com.lanlarex.supporter.JniorControlConnectionAuthenticationEvent;
import com.lanlarex.supporter.JniorControlConnectionAuthenticationListener;
import com.lanlarex.supporter.NotificationCollection;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.beacon.BeaconTab;
import com.lanlarex.supporter.ui.dialogs.LoginDialog;
import com.lanlarex.supporter.ui.toasts.MessageToast;
import com.lanlarex.supporter.ui.toasts.ToastNotifications;

import java.io.IOException;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

class SetTime implements JniorControlConnectionAuthenticationListener {
  private final JniorInfo            _jniorInfo;
  private JniorControlConnection           _jniorControlConnection;
  /**
   * This counts failures over the object's life: the first retry reuses the stored credentials,
   * and later ones open the login dialog.
   */
  private int                        authenticationFailedOccurances = 0;

  SetTime(JniorInfo jniorInfo) {
    _jniorInfo = jniorInfo;
  }

  @Override
  public void onAuthenticationSuccess(JniorControlConnectionAuthenticationEvent event) {
    System.out.println("");
  }

  @Override
  public void onAuthenticationFailed(JniorControlConnectionAuthenticationEvent event) {
    try {
      authenticationFailedOccurances++;
      if (1 < authenticationFailedOccurances) {
        LoginDialog loginDialog = new LoginDialog(SupporterMain.getMainFrame(), true);
        loginDialog.setDescription("Set Time for " + _jniorInfo.IpAddress);
        loginDialog.centerParent();
        loginDialog.setVisible(true);

        // A result of 1 is treated as accepted, and the entered credentials are written to the
        // JniorInfo before the login below uses them.
        if (loginDialog.getResult() == 1) {
          _jniorInfo.Username = loginDialog.getUsername();
          _jniorInfo.Password = loginDialog.getPassword();
        } else {
          try {
            _jniorControlConnection.disconnect();
            return;
          } catch (IOException e) {
            // a failed disconnect falls through to another login attempt
          }
        }
      }

      _jniorControlConnection.login(_jniorInfo.Username, _jniorInfo.Password);
    } catch (Exception ex) {
      // Any failure while prompting or logging in is reported as a notification and is not
      // rethrown to the connection.
      NotificationCollection.addError("Error providing custom credentials for " + _jniorControlConnection.toString(), ex);
      return;
    }
  }

  void exec() {
    _jniorControlConnection = JniorControlConnection.getFor(_jniorInfo, BeaconTab.LOGGER);
    // The listener is registered before connect so that authentication events from the connection
    // reach this object.
    _jniorControlConnection.addAuthenticationListener(this);
    _jniorControlConnection.connect();

    Calendar calendar = Calendar.getInstance();

    // The fields are month, day, four-digit year, hour, minute and second, each zero-padded.
    // Calendar.MONTH counts from 0, so the third month becomes "03".
    String dateCommand = String.format("date %02d%02d%04d%02d%02d%02d", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar
        .get(Calendar.YEAR), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    System.out.println(dateCommand);
    try {
      _jniorControlConnection.exec(dateCommand);
      NotificationCollection.addNotification("Time has been manually set for " + _jniorInfo.IpAddress);
      MessageToast messageToast = new MessageToast("Time has been manually set for " + _jniorInfo.IpAddress);
      ToastNotifications.getInstance().display(messageToast);
    } catch (Exception ex) {
      Logger.getLogger(SetTime.class.getName()).log(Level.SEVERE, null, ex);
    } finally {
      // The finally block disconnects whether or not the command succeeded.
      try {
        _jniorControlConnection.disconnect();
      } catch (IOException ex) {
        Logger.getLogger(SetTime.class.getName()).log(Level.SEVERE, null, ex);
      }
    }
  }

}
