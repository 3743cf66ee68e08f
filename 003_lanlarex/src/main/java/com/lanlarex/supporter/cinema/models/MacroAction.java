/*
 * Holds one step of a macro: a name, an optional device object, a device name, an action and its
 * data, with the last three strings starting empty. Each setter fires a PropertyChangeEvent to
 * registered listeners, which PropertyChangeSupport skips when old and new values are equal and
 * non-null. hashCode returns a random number drawn once per instance, and clone copies the fields
 * through the setters.
 */
package com.lanlarex.supporter.cinema.models;

import com.lanlarex.supporter.cinema.devices.CinemaDevice;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Random;

public class MacroAction
{
private final int _instanceHash = new Random().nextInt() & 0xffffffff;
private final PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport(this);

@Override
public int hashCode()
{
	return _instanceHash;
}

public void addPropertyChangeListener(PropertyChangeListener listener)
{
	_propertyChangeSupport.addPropertyChangeListener(listener);
}

private String _name;
private CinemaDevice _cinemaDevice;
private String _cinemaDeviceName = "";
private String _action = "";
private String _data = "";

public MacroAction(String name)
{
	_name = name;
}

public String getName()
{
	return _name;
}

public void setName(String name)
{
	String oldValue = getName();
	_name = name.trim();
	_propertyChangeSupport.firePropertyChange("Name", oldValue, name);
}

public CinemaDevice getDevice()
{
	return _cinemaDevice;
}

public void setDevice(CinemaDevice cinemaDevice)
{
	Object oldValue = getDevice();
	_cinemaDevice = cinemaDevice;
	_propertyChangeSupport.firePropertyChange("CinemaDevice", oldValue, cinemaDevice);
}

public String getDeviceName()
{
	return _cinemaDeviceName;
}

public void setDeviceName(String cinemaDeviceName)
{
	// Any casing of the string "null", for example "NULL", is stored as an empty string; setAction
	// and setData do the same.
	if ("null".equalsIgnoreCase(cinemaDeviceName))
	{
		cinemaDeviceName = "";
	}
	String oldValue = getDeviceName();
	_cinemaDeviceName = cinemaDeviceName;
	_propertyChangeSupport.firePropertyChange("DeviceName", oldValue, cinemaDeviceName);
}

public String getAction()
{
	return _action;
}

public void setAction(String action)
{
	if ("null".equalsIgnoreCase(action))
	{
		action = "";
	}
	String oldValue = getAction();
	_action = action;
	_propertyChangeSupport.firePropertyChange("Action", oldValue, action);
}

public String getData()
{
	return _data;
}

public void setData(String data)
{
	if ("null".equalsIgnoreCase(data))
	{
		data = "";
	}
	String oldValue = getData();
	_data = data;
	_propertyChangeSupport.firePropertyChange("Data", oldValue, data);
}

public String getDescription()
{
	if (null == _cinemaDevice && null == _cinemaDeviceName)
	{
		return "Device not defined";
	}
	// A device object, when set, supplies the text through its toString; otherwise the stored
	// device name is used, e.g. device name "Booth A", action "Set Mute", data "1" gives "Booth A
	// Set Mute 1".
	String cinemaDeviceName = _cinemaDeviceName;
	if (null != _cinemaDevice)
	{
		cinemaDeviceName = _cinemaDevice.toString();
	}
	if (null == _action)
	{
		return String.format("Action for '%s' not selected", cinemaDeviceName);
	}
	else if (null == _data)
	{
		return String.format("%s action for %s has not been defined", _action, cinemaDeviceName);
	}
	return cinemaDeviceName + " " + _action + " " + _data;
}

public String getDeviceType()
{
	return _cinemaDevice.getClass().getSimpleName();
}

public String getNameWithDeviceType()
{
	// getDeviceType dereferences the device, so it is called only when one is set; e.g. name
	// "Intro" with a DolbyCP750Device gives "Intro (DolbyCP750Device)".
	if (null != _cinemaDevice)
	{
		return _name + " (" + getDeviceType().replaceAll(" ", "_") + ")";
	}
	return _name;
}

@Override
public String toString()
{
	return _name;
}

@Override
public MacroAction clone()
{
	// The copy shares the same device object but gets its own PropertyChangeSupport, so no
	// listeners carry over.
	MacroAction newMacroAction = new MacroAction(_name);
	newMacroAction.setDevice(_cinemaDevice);
	newMacroAction.setDeviceName(_cinemaDeviceName);
	newMacroAction.setAction(_action);
	newMacroAction.setData(_data);
	return newMacroAction;
}

@Override
public boolean equals(Object obj)
{
	if (this == obj)
	{
		return true;
	}
	if (obj == null)
	{
		return false;
	}
	if (getClass() != obj.getClass())
	{
		return false;
	}
	if (!(obj instanceof MacroAction))
	{
		return false;
	}
	// From here the fields are compared one by one: name, action and data by equals, the device by
	// identity; the device name is not compared.
	MacroAction macroActionToCompareTo = (MacroAction)obj;
	// name
	if (!getName().equals(macroActionToCompareTo.getName()))
	{
		return false;
	}
	// device
	if (getDevice() != macroActionToCompareTo.getDevice())
	{
		return false;
	}
	// action
	if (!getAction().equals(macroActionToCompareTo.getAction()))
	{
		return false;
	}
	// data
	if (!getData().equals(macroActionToCompareTo.getData()))
	{
		return false;
	}
	return true;
}
}
