/*
 * Base for background actions that work on a device over FTP. A subclass implements run and calls
 * createFtpClient first. That method connects to port 21 of the device's IP address, logs in,
 * reports progress through update, and records any failure or abort on the action's result. The
 * connected client stays in the protected _ftpClient field for the subclass to use and close.
 * Between failed logins a modal login dialog asks for new credentials, which are written back into
 * the JniorInfo.
 */
package com.lanlarex.supporter.cinema;

import com.lanlarex.janoslib.net.beacon.JniorInfo;
import com.lanlarex.supporter.BackgroundAction;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.ui.dialogs.LoginDialog;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public abstract class RemoteCinemaFile extends BackgroundAction {
	protected FTPClient _ftpClient;
	private String _title;
	
	public RemoteCinemaFile(JniorInfo jniorInfo) {
		super(jniorInfo);
	}

	
	@Override
	public String getTitle() {
		// If setTitle was never called, String.format prints the title as "null", giving "null for
		// " plus the IP address.
		return String.format("%s for %s", _title, super.getJniorInfo().IpAddress);
	}
	public void setTitle(String title) {
		_title = title;
	}
	
	
	/**
	 * Performs the background work of this action.
	 */
	@Override
	public abstract void run();
	
	
	protected boolean createFtpClient() throws IOException, InterruptedException {
		
		_ftpClient = new FTPClient();
		// Every FTP command and reply is echoed to standard output.
		_ftpClient.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out), true));


		try {
			super.update("Connecting to FTP Server");

			_ftpClient.setConnectTimeout(5000);
			_ftpClient.connect(super.getJniorInfo().IpAddress, 21);
			int reply = _ftpClient.getReplyCode();
			// A connection that returns a non-positive reply is thrown as a ConnectException, so
			// the catch below handles it the same way as a refused or timed-out connection.
			if (!FTPReply.isPositiveCompletion(reply)) {
				throw new ConnectException("Error connecting to FTP Server");
			}
		} 
		catch (ConnectException | SocketTimeoutException ex) {
			if (null != _ftpClient) {
				_ftpClient.disconnect();
			}
			super.getResult().fail("Error connecting to FTP Server");
			super.update("Error connecting to FTP Server");
			return false; // cannot process files without connecting to the FTP server
		}

		// Trace: i=2 is the first attempt and i=1 the second, and a failure on either opens the
		// dialog; a failure at i=0 fails the result without prompting, so the dialog appears at
		// most twice.
		for (int i = 2; i >= 0; i--) { // 3 times (0, 1, 2)
			super.update("Logging in to FTP Server");

			if (_ftpClient.login(super.getJniorInfo().Username, super.getJniorInfo().Password)) {
				break; // break from login loop...everything is good
			}

			if (0 == i) {
				super.getResult().fail("Error logging in to FTP server");
				super.update("Error logging in to FTP server");
				return false; // fail out of this method (giving up on prompting for credentials)
			}

			LoginDialog loginDialog = new LoginDialog(SupporterMain.getMainFrame(), true);
			loginDialog.setDescription("Get credentials for " + getJniorInfo().IpAddress);
			loginDialog.centerParent();
			loginDialog.setVisible(true);

			// Any dialog result other than 1 counts as a cancel and aborts the result rather than
			// failing it.
			if (loginDialog.getResult() != 1) {
				super.getResult().abort("User cancelled providing new credentials");
				super.update("User cancelled providing new credentials");
				return false;
			}

			// The new credentials are stored on the shared JniorInfo, so the next pass of the loop
			// logs in with them.
			getJniorInfo().Username = loginDialog.getUsername();
			getJniorInfo().Password = loginDialog.getPassword();
		}
		
		return true;
	}
}
