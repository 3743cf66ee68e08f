/*
 * Downloads a network capture from a unit in the background. It opens a control connection, runs
 * netstat -c on the unit, copies /temp/network.pcapng into a local captures directory and then
 * shows it in the desktop's file browser. run() first registers two listeners: one completes the
 * result when the connection closes, the other handles failed logins by retrying the stored
 * credentials once and then asking the user in a login dialog. The authentication listener and
 * run() share _cancel and authenticationFailedOccurances, and run() reads _cancel only after
 * connect() returns. Series 3 units are turned away before any connection is made.
 */
package com.lanlarex.supporter.beacon;

import com.lanlarex.janoslib.net.LoginFailedException;
import com.lanlarex.janoslib.net.beacon.JniorInfo;
import com.lanlarex.protocols.events.ConnectionEvent;
import com.lanlarex.supporter.BackgroundAction;
import com.lanlarex.supporter.Constants;
import com.lanlarex.supporter.JniorControlConnection;
import com.lanlarex.supporter.JniorControlConnectionAuthenticationEvent;
import com.lanlarex.supporter.JniorControlConnectionAuthenticationListener;
import com.lanlarex.supporter.JniorControlConnectionListener;
import com.lanlarex.supporter.NotificationCollection;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.ui.dialogs.LoginDialog;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

public class DoGetNetworkCapture extends BackgroundAction {
	private JniorControlConnection _jniorControlConnection;
	/**
	 * Counts failed logins for this action; the first failure retries the stored credentials, and
	 * every later one shows the login dialog first.
	 */
	private int authenticationFailedOccurances = 0;
	/**
	 * Set by the authentication listener when the user cancels the login dialog; run() then skips
	 * the download and reports the cancellation.
	 */
	private boolean _cancel = false;

	public DoGetNetworkCapture(JniorInfo jniorInfo) {
		super(jniorInfo);
	}

	public String getTitle() {
		return "Get Network Capture for " + super.getJniorInfo().toString();
	}

	public void execute() {
		super.start();
	}

	public void run() {
		super.getResult().start();

		// Series 3 units are refused here, so no connection is opened and the result is completed
		// straight away.
		if (3 == (super.getJniorInfo().getSeries())) {
			super.update("Network Capture is Not Available on Series 3 Units.");
			super.getResult().complete();
			return;
		}

		super.update("Establishing connection to retreive Network Capture...");
		_jniorControlConnection = JniorControlConnection.getFor(super.getJniorInfo(), Logger.getGlobal());

		_jniorControlConnection.addConnectionListener(new JniorControlConnectionListener() {

			@Override
			public void onConnected(ConnectionEvent evt) {

			}

			@Override
			public void onClosed(ConnectionEvent evt) {
				update("Connection Closed");
				// Completes the result whenever the connection reports it has closed, whichever
				// path in run() led there.
				DoGetNetworkCapture.super.getResult().complete();
			}

			@Override
			public void onError(ConnectionEvent evt) {
			}

		});

		_jniorControlConnection.addAuthenticationListener(new JniorControlConnectionAuthenticationListener() {

			@Override
			public void onAuthenticationSuccess(JniorControlConnectionAuthenticationEvent evt) {
				System.out.println("Get Network Capture Logged In");
			}

			@Override
			public void onAuthenticationFailed(JniorControlConnectionAuthenticationEvent evt) {
				try {
					// With a count of 1 the code falls through to a retry with the credentials
					// already stored in JniorInfo; from the second failure on, the dialog runs
					// before the retry.
					authenticationFailedOccurances++;

					// once the stored credentials have failed as well, prompt the user
					// to re-enter their login credentials
					
					if (1 < authenticationFailedOccurances) {
						LoginDialog loginDialog = new LoginDialog(SupporterMain.getMainFrame(), true);
						loginDialog.setDescription("Get Network Capture for " + DoGetNetworkCapture.super.getJniorInfo().IpAddress);
						loginDialog.centerParent();
						loginDialog.setVisible(true);

						// A result of 1 writes the entered username and password into JniorInfo so
						// the retry below uses them; any other result is treated as a cancel.
						if (loginDialog.getResult() == 1) {
							DoGetNetworkCapture.super.getJniorInfo().Username = loginDialog.getUsername();
							DoGetNetworkCapture.super.getJniorInfo().Password = loginDialog.getPassword();
						} else {
							// The User Cancelled
							try {
								// _cancel is set before disconnecting so run() skips the download
								// after connect() returns, and the return skips the login retry.
								_cancel = true;
								_jniorControlConnection.disconnect();
								return;
							} catch (IOException ex) {

							}
						}
					}

					// Retries the login with either the stored or the newly entered credentials.
					_jniorControlConnection.login(DoGetNetworkCapture.super.getJniorInfo().Username, DoGetNetworkCapture.super.getJniorInfo().Password);
				} catch (LoginFailedException ex) {
					NotificationCollection.addError(
							"Error providing custom credentials for " + _jniorControlConnection.toString(), ex);
				}
			}

		});

		try {
			_jniorControlConnection.connect();

			// _cancel can only have been set by the authentication listener.
			if (!_cancel) {
				super.update("Executing netstat -c...");
				_jniorControlConnection.exec("netstat -c");

				File networkCapturesTempDirectory = new File(Constants.NETWORK_CAPTURES_DIRECTORY);
				if (!networkCapturesTempDirectory.exists()) {
					// If the directory can't be created, the failure surfaces when the output
					// stream is opened and is reported by the catch below.
					networkCapturesTempDirectory.mkdir();
				}

				super.update("Downloading capture...");
				// Example: a hostname of unit1 gives network_unit1.pcapng in the captures
				// directory.
				String networkFilename = String.format("network_%s.pcapng", super.getJniorInfo().Hostname);
				File tempNetworkFile = new File(
						networkCapturesTempDirectory.getPath() + File.separator + networkFilename);
				// Rejects a name that does not resolve to a file directly inside the captures
				// directory, such as one built from a hostname containing a path separator or
				// "..". The IOException is reported by the catch below and nothing is written.
				if (!networkCapturesTempDirectory.getCanonicalFile()
						.equals(tempNetworkFile.getCanonicalFile().getParentFile())) {
					throw new IOException("Invalid network capture file name: " + networkFilename);
				}

				// try-with-resources closes the local file even if the transfer throws part way
				// through.
				try (FileOutputStream out = new FileOutputStream(tempNetworkFile.getPath())) {
					_jniorControlConnection.retrieveFile("/temp/network.pcapng", out);
				}

				// clear attention flags now that the capture has been retrieved
				super.getJniorInfo().AttentionInfo &= 0xef0;

				super.getResult().complete();

				super.update("Network Capture Downloaded");

				// On Windows explorer.exe is handed the capture file's path; elsewhere Desktop
				// opens the directory holding it.
				if (Constants.IS_WINDOWS) {
					Runtime.getRuntime().exec("explorer.exe \"" + tempNetworkFile.getPath() + "\"");
				} else {
					Desktop desktop = Desktop.getDesktop();
					desktop.open(networkCapturesTempDirectory);
				}

			} else {
				super.update("User Cancelled");
			}

		} catch (Exception ex) {
			// Any failure from connect() through opening the file browser becomes a notification
			// instead of escaping run().
			NotificationCollection.addError("Unable to download the Network Capture", ex);
		} finally {
			// The connection is not used after this, on any path.
			try {
				_jniorControlConnection.disconnect();
			} catch (IOException ex) {

			}
		}

		// Completes the result on every path through run(), including failure and cancellation,
		// after the connection has been closed.
		super.getResult().complete();
	}
}
