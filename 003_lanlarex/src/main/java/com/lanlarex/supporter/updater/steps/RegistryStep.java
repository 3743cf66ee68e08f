/*
 * Makes sure one registry key on the device holds a wanted value, using the shared telnet session.
 * execute reads the key with "registry <key>". It sends a quoted assignment only when the reply
 * says the key is not defined or the value read differs; otherwise it just logs. Key and value
 * round-trip through the RegKey and RegValue child elements.
 */
package com.lanlarex.supporter.updater.steps;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RegistryStep extends ProjectStep {

	private String _regKey;
	private String _regValue;

	public RegistryStep(String name) {
		super(name);
		// Empty rather than null, so getXmlElement always has text for both nodes.
		_regKey = "";
		_regValue = "";
		_type = "LoadRegistryProperty";
	}

	public RegistryStep(Element xmlElement) {
		super(xmlElement);
		_regKey = getChildNodeString("RegKey");
		System.out.println("RegKey: " + _regKey);
		_regValue = getChildNodeString("RegValue");
		System.out.println("RegValue: " + _regValue);
	}

	public String getRegKey() {
		return _regKey;
	}

	public void setRegKey(String regKey) {
		this._regKey = regKey;
	}

	public String getRegValue() {
		return _regValue;
	}

	public void setRegValue(String regValue) {
		this._regValue = regValue;
	}

	@Override
	public Element getXmlElement(Document document) {
		Element xmlElement = super.getXmlElement(document);
		Element element = document.createElement("RegKey");
		element.appendChild(document.createTextNode(_regKey));
		xmlElement.appendChild(element);

		element = document.createElement("RegValue");
		element.appendChild(document.createTextNode(_regValue));
		xmlElement.appendChild(element);

		return xmlElement;
	}

	@Override
	public boolean execute() throws Exception {
		String currentValue = getRegistryKeyValue(_regKey);

		boolean isNotDefined = currentValue.contains("is not defined");
		// The comparison is exact, with no trimming, so any extra characters after the value in
		// the reply count as a change.
		if ((isNotDefined) || (!currentValue.equals(_regValue))) {
			setNewValue();
		} else {
			_logger.info(String.format("  registry key already set to \"%s\"", _regValue));
		}
		
		return true;
	}

	private String getRegistryKeyValue(String registryKey) throws Exception {
		String command = String.format("registry %s", registryKey);
		String currentValue = "";
		String regResponse = _telnetClient.exec(command);
		// Everything after the first "= " is the value, so "a = 5" gives "5"; a reply without "= "
		// gives "".
		int equalsPos = regResponse.indexOf("= ");
		if (-1 != equalsPos) {
			currentValue = regResponse.substring(equalsPos + 2);
		}
		return currentValue;
	}

	private void setNewValue() throws Exception {
		String command = String.format("registry %s = \"%s\"", _regKey, _regValue);
		_telnetClient.exec(command);
		_logger.info(String.format("  %s set to \"%s\"", _regKey, _regValue));
	}

}
