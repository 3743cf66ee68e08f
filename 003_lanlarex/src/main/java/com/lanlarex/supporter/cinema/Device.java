/*
 * Holds one device's name, type, network settings (address and port) and serial line settings
 * (port, baud rate, data bits, stop bits, parity, termination string), all kept as strings that
 * start empty. Every setter stores the new value and then reports the old and new value to the
 * listeners registered through addPropertyChangeListener. validate checks only that name and type
 * are non-empty. equals compares the ten string settings one by one, and clone builds a new
 * instance carrying the same values.
 */
package com.lanlarex.supporter.cinema;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Random;

public class Device implements Cloneable {

	/**
	 * Drawn once per instance and never changed, so hashCode stays the same after setters change
	 * the fields and does not depend on any of them.
	 */
	private final int _instanceHash = new Random().nextInt() & ~0;

	@Override
	public int hashCode() {
		return _instanceHash;
	}

	/**
	 * Requires the exact same runtime class, then compares all ten settings with String.equals; a
	 * mismatch makes the result false, though the remaining fields are still compared. If a field
	 * on this side is null (a constructor was given null), the call throws NullPointerException.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean equal = true;
		if (this == obj) {
			equal = true;
		}
		if (obj == null) {
			return false;
		}
		// Comparing classes rather than using instanceof means a subclass instance never equals a
		// plain Device.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Device device = (Device) obj;
		if (!getName().equals(device.getName())) {
			equal = false;
		}
		if (!getType().equals(device.getType())) {
			equal = false;
		}
		if (!getSerialPort().equals(device.getSerialPort())) {
			equal = false;
		}
		if (!getBaudRate().equals(device.getBaudRate())) {
			equal = false;
		}
		if (!getDataBits().equals(device.getDataBits())) {
			equal = false;
		}
		if (!getStopBits().equals(device.getStopBits())) {
			equal = false;
		}
		if (!getParity().equals(device.getParity())) {
			equal = false;
		}
		if (!getTerminationString().equals(device.getTerminationString())) {
			equal = false;
		}
		if (!getIpAddress().equals(device.getIpAddress())) {
			equal = false;
		}
		if (!getEthernetPort().equals(device.getEthernetPort())) {
			equal = false;
		}

		return equal;
	}
	/**
	 * Defaults are empty strings, so fields that a constructor does not set are non-null until a
	 * setter is given null.
	 */
	private String _name = "";
	private String _deviceType = "";
	private String _ipAddress = "";
	private String _ethernetPort = "";
	private String _serialPort = "";
	private String _baudRate = "";
	private String _dataBits = "";
	private String _stopBits = "";
	private String _parity = "";
	private String _terminationString = "";
	/**
	 * Written by validate, which also returns the same value to its caller.
	 */
	private boolean _valid = false;
	/**
	 * Uses this device as the event source, and each setter routes its change events through it.
	 */
	private final PropertyChangeSupport _propertyChangeSupport;

	public Device(String name, String deviceType) {
		_propertyChangeSupport = new PropertyChangeSupport(this);
		_name = name;
		_deviceType = deviceType;
	}

	/**
	 * Chains to the two-argument constructor so the change support exists, then assigns the
	 * address and port directly, so no events fire.
	 */
	public Device(String name, String type, String ipAddress, String port) {
		this(name, type);
		_ipAddress = ipAddress;
		_ethernetPort = port;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		_propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		String oldValue = getName();
		_name = name;
		// PropertyChangeSupport skips the event when the old and new values are equal and
		// non-null, so calling setName("A") twice notifies listeners only once.
		_propertyChangeSupport.firePropertyChange("Name", oldValue, name);
	}

	public String getType() {
		return _deviceType;
	}

	public void setType(String type) {
		String oldValue = getType();
		_deviceType = type;
		_propertyChangeSupport.firePropertyChange("Type", oldValue, type);
	}

	public String getIpAddress() {
		return _ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		String oldValue = getIpAddress();
		_ipAddress = ipAddress;
		// Listeners must match these exact property names: this one is "IPAddress", not
		// "IpAddress".
		_propertyChangeSupport.firePropertyChange("IPAddress", oldValue, ipAddress);
	}

	public String getEthernetPort() {
		return _ethernetPort;
	}

	public void setEthernetPort(String ethernetPort) {
		String oldValue = getEthernetPort();
		_ethernetPort = ethernetPort;
		_propertyChangeSupport.firePropertyChange("EthernetPort", oldValue, ethernetPort);
	}

	public String getSerialPort() {
		return _serialPort;
	}

	public void setSerialPort(String serialPort) {
		String oldValue = getSerialPort();
		_serialPort = serialPort;
		_propertyChangeSupport.firePropertyChange("SerialPort", oldValue, serialPort);
	}

	public String getBaudRate() {
		return _baudRate;
	}

	public void setBaudRate(String baudRate) {
		String oldValue = getBaudRate();
		_baudRate = baudRate;
		_propertyChangeSupport.firePropertyChange("BaudRate", oldValue, baudRate);
	}

	public String getDataBits() {
		return _dataBits;
	}

	public void setDataBits(String dataBits) {
		String oldValue = getDataBits();
		_dataBits = dataBits;
		_propertyChangeSupport.firePropertyChange("DataBits", oldValue, dataBits);
	}

	public String getStopBits() {
		return _stopBits;
	}

	public void setStopBits(String stopBits) {
		String oldValue = getStopBits();
		_stopBits = stopBits;
		_propertyChangeSupport.firePropertyChange("StopBits", oldValue, stopBits);
	}

	public String getParity() {
		return _parity;
	}

	public void setParity(String parity) {
		String oldValue = getParity();
		_parity = parity;
		_propertyChangeSupport.firePropertyChange("Parity", oldValue, parity);
	}

	public String getTerminationString() {
		return _terminationString;
	}

	public void setTerminationString(String terminationString) {
		String oldValue = getTerminationString();
		_terminationString = terminationString;
		_propertyChangeSupport.firePropertyChange("TerminationString", oldValue, terminationString);
	}

	/**
	 * Only name and type are checked; for example, a Device("Proj", "") fails, while a
	 * Device("Proj", "NEC") passes even with every connection field empty.
	 */
	public boolean validate() {
		boolean valid = true;
		if ("".equals(_name)) {
			valid = false;
		}
		if ("".equals(_deviceType)) {
			valid = false;
		}

		_valid = valid;
		return valid;
	}

	@Override
	public Device clone() throws CloneNotSupportedException {
		final Device clone = new Device(_name, _deviceType);

		clone._name = this._name;
		clone._terminationString = this._terminationString;
		clone._deviceType = this._deviceType;
		clone._ipAddress = this._ipAddress;
		clone._ethernetPort = this._ethernetPort;
		clone._serialPort = this._serialPort;
		clone._baudRate = this._baudRate;
		clone._dataBits = this._dataBits;
		clone._stopBits = this._stopBits;
		clone._parity = this._parity;
		return clone;
	}
}
