/*
 * Runs one update step that installs an OS image on a series 4 unit when the unit's installed
 * version differs from the step's Version. execute checks the series and asks the unit for its
 * version over telnet, returning early on a match. Otherwise the base FTP step uploads the image,
 * jrupdate installs it, and both telnet and FTP sessions are dropped and then rebuilt. Version
 * comes from the saved XML or from the chosen local file. It is written back to XML and announced
 * to property listeners as "Version".
 */
package com.lanlarex.supporter.updater.steps;

import com.lanlarex.supporter.updater.JanosUpd;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.net.ftp.FTPReply;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UpdateSeries4OSStep extends FtpStep {
	protected String _version = "";
	public UpdateSeries4OSStep(String name) {
		super(name);
		_type = "UpdateSeries4OSProperty";
	}

	public UpdateSeries4OSStep(Element xmlElement) {
		super(xmlElement);
		// Reads the Version child that getXmlElement writes, so a saved step keeps its version
		// when reloaded.
		_version = getChildNodeString("Version");
System.out.println("Version: " + _version);
	}

	@Override
	public void setAbsoluteFilePath(String localFileString) {
		super.setAbsoluteFilePath(localFileString);
		
		File localFile = new File(localFileString);
		JanosUpd.JanosFileInformation janosFileInformation = JanosUpd.getInformation(localFile);
		// Choosing a file also replaces Version with the one JanosUpd reports for it, and
		// setVersion then fires the "Version" event that the panel's text field follows.
		setVersion(janosFileInformation.Version);
		
	}

    public String getVersion() {
        return _version;
    }
    
    void setVersion(String version) {
        String oldVersion = _version;
        _version = version;
        _changes.firePropertyChange("Version", oldVersion, version);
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
		if(4 != _jniorInfo.getSeries()) {
			throw new RuntimeException("The target JNIOR is not a series 4 jnior");
		}
		
		// check to see if this version of janos is already installed
		String versionResponse = _telnetClient.exec("registry $version");
		// Only the text after the first "=" is compared. For example, "v = 1.8\r\n" becomes "1.8"
		// after trimming. With no "=" at all, the check is skipped and the update always runs.
		int equalPos = versionResponse.indexOf("=");
		if(-1 != equalPos) {
			versionResponse = versionResponse.substring(equalPos+1);
			versionResponse = versionResponse.trim();
			_logger.info(String.format("  remote version: %s", versionResponse));
			
			if(versionResponse.equalsIgnoreCase(_version)) {
				_logger.info("  JANOS " + _version + " already installed");
				return true;
			}
		}
		
		// The base FTP step runs first, so the image is at _remotePath before jrupdate reads it.
		// A failed transfer ends the step before jrupdate.
		if(!super.execute()) {
			return false;
		}
		
		// install the uploaded firmware image
		String jrupdateCommand = "jrupdate -fup " + _remotePath;
		_logger.info(jrupdateCommand);
		_telnetClient.exec(jrupdateCommand, 30000);
		
		// disconnect telnet and ftp
		_telnetClient.disconnect();
		try {
			// A failed FTP disconnect is only logged, so the wait and reconnect below still
			// happen.
			_ftpClient.disconnect();
		} catch (IOException ex) {
			Logger.getLogger(UpdateSeries4OSStep.class.getName()).log(Level.SEVERE, null, ex);
		}
		
		// wait a little bit before reconnecting
		Thread.sleep(10000);

		// keep trying to connect, break upon successful connection
		int retry = 3;
		// Each pass sleeps 10 s, so with the wait above the first attempt starts 20 s after
		// jrupdate. Failures take retry from 3 to 2, 1 and then 0, giving three attempts that end
		// with a false result. A break skips the decrement and leaves retry at 1 or more, so the
		// step returns true.
		do {
			Thread.sleep(10000);
			try {
				_logger.info("  connecting to telnet client...");
				if(_telnetClient.connect(_telnetClient.getHostAddress())) {
					_logger.info("  logging into telnet client...");
					if(_telnetClient.login()) {
						_logger.info("  telnet client ready.");

						// connect to ftp
						_logger.info("  connecting to ftp client...");
						_ftpClient.connect(_jniorInfo.IpAddress, 21);
						int reply = _ftpClient.getReplyCode();
						if(!FTPReply.isPositiveCompletion(reply)) {
							_ftpClient.disconnect();
							// Thrown inside the try, so the catch below logs it and the pass
							// counts as a failed attempt.
							throw new IOException("Exception in connecting to FTP Server");
						}
						
						_logger.info("  logging into ftp client...");
						if(_ftpClient.login(_jniorInfo.UserName, _jniorInfo.Password)) {
							_logger.info("  ftp client ready.");
							break;
						}
						// FTP login failed, so both sessions are dropped and the next attempt
						// starts from fresh connections.
						_ftpClient.disconnect();
						_telnetClient.disconnect();
					}
				}
			} catch (Exception ex) {
				_logger.severe(ex.getMessage());
			}
		} while(0 < --retry);
		
		return 0 < retry;
	}
}
