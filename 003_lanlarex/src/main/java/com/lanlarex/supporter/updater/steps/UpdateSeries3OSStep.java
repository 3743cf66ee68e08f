/*
 * Installs a new OS on a series 3 device and throws for any other series. It skips the work when
 * the registry $Version already equals the target Version. Otherwise it runs the inherited FtpStep
 * transfer, reboots, and waits for the device to come back. The wait waits up to a minute for
 * telnet to drop, then spends up to five minutes reconnecting, polling jniorboot.log, and stopping
 * once FTP logs in. Version is set once from XML and written back as a Version element.
 */
package com.lanlarex.supporter.updater.steps;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.net.ftp.FTPReply;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UpdateSeries3OSStep extends FtpStep {

	protected final String _version;

	public UpdateSeries3OSStep(Element xmlElement) {
		super(xmlElement);
		_version = getChildNodeString("Version");
		System.out.println("Version: " + _version);
	}

	public String getVersion() {
		return _version;
	}
	
	@Override
	public Element getXmlElement(Document document) {
		Element xmlElement = super.getXmlElement(document);

		Element element = document.createElement("Version");
		element.appendChild(document.createTextNode(_version));
		xmlElement.appendChild(element);

		return xmlElement;
	}
	
	@Override
	public boolean execute() throws Exception {

		if (3 != _jniorInfo.getSeries()) {
			throw new RuntimeException("The target JNIOR is not a series 3 jnior");
		}

		String versionResponse = _telnetClient.exec("registry $Version");
		// The text after the first "=" is trimmed and compared ignoring case, so "$Version = X"
		// matches a Version of "x". A reply without "=" skips the check, and the update goes
		// ahead.
		int equalPos = versionResponse.indexOf("=");
		if (-1 != equalPos) {
			versionResponse = versionResponse.substring(equalPos + 1);
			versionResponse = versionResponse.trim();
			_logger.info(String.format("  remote version: %s", versionResponse));
			if (versionResponse.equalsIgnoreCase(_version)) {
				_logger.info("  JNIOR " + _version + " already installed");
				return true;
			}
		}

		// Runs the inherited FTP work before rebooting. A failed transfer ends the step here.
		if (!super.execute()) {
			return false;
		}

		// Fixed reboot text: the command, then a second line holding y, with no other flags.
		String rebootCommand = "reboot\ny";

		_logger.info("  rebooting...");
                _telnetClient.exec(rebootCommand);

		_logger.info("  wait for the telnet connection to disconnect");
		// A timeout only logs a warning; the forced disconnect below still runs.
		long connectionDisconnectTimeout = System.currentTimeMillis() + (1000 * 60);
		while (_telnetClient.isConnected()) {
			Thread.sleep((1000));
			if (connectionDisconnectTimeout < System.currentTimeMillis()) {
				_logger.warning("  telnet client disconnection timeout");
				break;
			}
		}
		if (_telnetClient.isConnected()) {
			_telnetClient.disconnect();
		}
		if (_telnetClient.isConnected()) {
			_logger.severe("  telnet client did not disconnect");
		} else {
			_logger.info("  telnet client disdisconnected");
		}
		if (_ftpClient.isConnected()) {
			_logger.info("  close ftp client");
			try {
				_ftpClient.disconnect();
			} catch (IOException ex) {
				Logger.getLogger(UpdateSeries3OSStep.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		if (_ftpClient.isConnected()) {
			_logger.severe("  ftp client did not disconnect");
		} else {
			_logger.info("  ftp client disdisconnected");
		}

		// wait to let the JNIOR complete its reboot
		long rebootTimeout = System.currentTimeMillis() + (1000 * 60 * 5);
		while (System.currentTimeMillis() < rebootTimeout) {
			Thread.sleep((1000 * 30)); // wait for the JNIOR to reboot
			try {
				_logger.info("  reconnecting to telnet client...");
				if (!_telnetClient.connect(_telnetClient.getHostAddress())) {
					_logger.info("  reboot has completed");
					continue;
				}

				_logger.info("  logging into telnet client...");
				if (!_telnetClient.login()) {
					_logger.info("  reboot has completed");
					continue;
				}

				_logger.info("  telnet client ready.");

				// Polls the boot log every 15 s for up to a minute and logs the last non-empty
				// line containing ", ". FTP is tried afterwards even without "Boot Completed".
				long timeout = System.currentTimeMillis() + 60 * 1000;
				_logger.info("  check the boot.log for boot completion");
				while (System.currentTimeMillis() < timeout) {
					String bootLog = _telnetClient.exec("cat jniorboot.log");
					String lastLine = "";
					String[] lines = bootLog.split("\r\n");
					for (String line : lines) {
						if (!"".equals(line) && line.contains(", ")) {
							lastLine = line;
						}
					}
					_logger.info(String.format("  %s", lastLine));
					if (bootLog.contains("Boot Completed")) {
						break;
					}
					Thread.sleep((1000 * 15));
				}

				_logger.info("  connecting to ftp client...");
				_ftpClient.connect(_jniorInfo.IpAddress, 21);
				int reply = _ftpClient.getReplyCode();
				if (!FTPReply.isPositiveCompletion(reply)) {
					_ftpClient.disconnect();
					// The catch below logs this and drops telnet, so the next pass reconnects from
					// scratch.
					throw new IOException("Exception in connecting to FTP Server");
				}

				_logger.info("  logging into ftp client...");
				if (_ftpClient.login(_jniorInfo.UserName, _jniorInfo.Password)) {
					_logger.info("  ftp client ready.");
					return true;
				}
				_logger.info("  reboot has completed");
				_ftpClient.disconnect();
				_telnetClient.disconnect();

			} catch (Exception ex) {
				_logger.severe(String.format("  %s", ex.getMessage()));
				if (null != _telnetClient) {
					_telnetClient.disconnect();
				}
			}
		}
		// Also reached when the window runs out, so the step returns true without a confirmed
		// reconnect.
		return true;
	}
}
