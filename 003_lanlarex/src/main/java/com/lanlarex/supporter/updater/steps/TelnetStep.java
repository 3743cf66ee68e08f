/*
 * Runs one stored command over the shared telnet session and logs the reply; the command
 * round-trips through a Command child element.
 */
package com.lanlarex.supporter.updater.steps;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TelnetStep extends ProjectStep {

	private String _command;

	public TelnetStep(String name) {
		super(name);
		_type = "TelnetProperty";
	}

	public TelnetStep(Element xmlElement) {
		super(xmlElement);
		_command = getChildNodeString("Command");
		System.out.println("Command: " + _command);
	}

	@Override
	public Element getXmlElement(Document document) {
		Element xmlElement = super.getXmlElement(document);
		Element element = document.createElement("Command");
		element.appendChild(document.createTextNode(_command));
		xmlElement.appendChild(element);

		return xmlElement;
	}

	public String getCommand() {
		return this._command;
	}

	public void setCommand(String command) {
		this._command = command;
	}

	@Override
	public boolean execute() throws Exception {
		_logger.info(String.format("  sending \"%s\"", _command));
		// Returns true whatever the reply says; only an exception from exec fails this step.
		String response = _telnetClient.exec(_command);
		_logger.info(String.format("  \"%s\" responded with\n  %s", _command, response));
		return true;
	}

}
