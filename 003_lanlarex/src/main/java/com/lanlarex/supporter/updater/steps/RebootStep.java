/*
 * Reboots the device over the shared telnet session, then waits until telnet and FTP can be logged
 * into again. The two flags are read from, and written back to, child elements of the step's XML,
 * and ClearSystemMemory changes the command that is sent. execute sends the command and waits up
 * to a minute for telnet to drop. It then closes both clients and spends up to five minutes
 * reconnecting; on series 3 it also polls jniorboot.log for "Boot Completed" before it tries FTP.
 */
package com.lanlarex.supporter.updater.steps;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.net.ftp.FTPReply;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RebootStep extends ProjectStep {

	private boolean _mustReboot;
	private boolean _clearSystemMemory;

	public RebootStep(String name) {
		super(name);
		_type = "RebootProperty";
		_mustReboot = true;
	}

	public RebootStep(Element xmlElement) {
		super(xmlElement);
		// Boolean.valueOf gives true only for the text true, in any case; null or any other text
		// gives false.
		_mustReboot = Boolean.valueOf(getChildNodeString("MustReboot"));
		System.out.println("MustReboot: " + _mustReboot);
		_clearSystemMemory = Boolean.valueOf(getChildNodeString("ClearSystemMemory"));
		System.out.println("ClearSystemMemory: " + _clearSystemMemory);
	}

	public boolean getMustReboot() {
		return _mustReboot;
	}

	public void setMustReboot(boolean mustReboot) {
		this._mustReboot = mustReboot;
	}

	public boolean getClearSystemMemory() {
		return _clearSystemMemory;
	}

	public void setClearSystemMemory(boolean clearSystemMemory) {
		this._clearSystemMemory = clearSystemMemory;
	}

	@Override
	public Element getXmlElement(Document document) {
		Element xmlElement = super.getXmlElement(document);
		Element element = document.createElement("MustReboot");
		element.appendChild(document.createTextNode(String.valueOf(_mustReboot)));
		xmlElement.appendChild(element);

		element = document.createElement("ClearSystemMemory");
		element.appendChild(document.createTextNode(String.valueOf(_clearSystemMemory)));
		xmlElement.appendChild(element);

		return xmlElement;
	}

	@Override
	public boolean execute() throws Exception {
		// Example: with ClearSystemMemory set, series 3 gives "reboot -a\ny" and other series give
		// "reboot -a -f"; a CRLF is added when the command is sent.
		String rebootCommand = "reboot";
		if (_clearSystemMemory) {
			rebootCommand += " -a";
		}

		if (3 == _jniorInfo.getSeries()) {
			rebootCommand += "\ny";
		} else {
			rebootCommand += " -f";
		}

		_logger.info("  sending " + rebootCommand.replace("\n", "\\n") + " command");
		_telnetClient.send(rebootCommand + "\r\n");

		_logger.info("  wait for the telnet connection to disconnect");
		// One-minute deadline, checked once a second. A timeout only logs a warning, and the
		// forced disconnect below still runs.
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
		// A close failure is only logged, so the step still goes on to wait for the reboot.
		if (_ftpClient.isConnected()) {
			_logger.info("  close ftp client");
			try {
				_ftpClient.disconnect();
			} catch (IOException ex) {
				Logger.getLogger(RebootStep.class.getName()).log(Level.SEVERE, null, ex);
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
			if (3 == _jniorInfo.getSeries()) {
				Thread.sleep((1000 * 30)); // wait for the JNIOR to reboot
			} else {
				Thread.sleep((1000 * 10)); // wait for the JNIOR to reboot
			}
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

				if (3 == _jniorInfo.getSeries()) {
					// Reads the boot log every 15 s for up to a minute and logs the last non-empty
					// line containing ", " as progress. FTP is tried afterwards even without "Boot
					// Completed".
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
				}

				_logger.info("  reconnecting to ftp client...");
				_ftpClient.connect(_jniorInfo.IpAddress, 21);
				int reply = _ftpClient.getReplyCode();
				// A non-positive reply throws; the catch below logs it and drops telnet, so the
				// next pass reconnects from scratch.
				if (!FTPReply.isPositiveCompletion(reply)) {
					_ftpClient.disconnect();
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
		// Also reached when the window runs out, so true is returned without a confirmed
		// reconnect.
		return true;
	}

}
