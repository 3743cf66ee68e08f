/*
 * A named command for one cinema device, holding the device object or just its name, an action
 * string and a data string. It renders itself as a one-line description for table and tree views.
 * Equality and hashing use a random number fixed when the instance is created, not the field
 * values. So lists can find and remove a particular action even after its fields have been edited.
 */
package com.lanlarex.supporter.cinema;

import com.lanlarex.supporter.cinema.devices.CinemaDevice;

import java.util.Random;

public class MacroAction {
    /**
     * Returns the random identity drawn when the instance was created, so the hash stays the same
     * while name, device, action or data change.
     */
    @Override
    public int hashCode() {
        return this._instanceHash;
    }

    private String _name;
    private CinemaDevice _cinemaDevice;
    private String _cinemaDeviceName = "";
    private String _action = "";
    private String _data = "";

    public MacroAction(String name)
    {
        this._name = name;
    }

    public String getName()
    {
        return this._name;
    }

    public void setName(String name)
    {
        this._name = name;
    }

    public CinemaDevice getDevice()
    {
        return _cinemaDevice;
    }

    public void setDevice(CinemaDevice cinemaDevice)
    {
        this._cinemaDevice = cinemaDevice;
    }

    public String getDeviceName()
    {
        return _cinemaDeviceName;
    }

    /**
     * Text equal to "null" in any letter case is stored as an empty string; an actual null
     * reference is stored unchanged.
     */
    public void setDeviceName(String cinemaDeviceName)
    {
        if ("null".equalsIgnoreCase(cinemaDeviceName))
        {
            cinemaDeviceName = "";
        }

        this._cinemaDeviceName = cinemaDeviceName;
    }

    public String getAction()
    {
        return this._action;
    }

    public void setAction(String action)
    {
        if ("null".equalsIgnoreCase(action))
        {
            action = "";
        }

        this._action = action;
    }

    public String getData()
    {
        return this._data;
    }

    public void setData(String data)
    {
        if ("null".equalsIgnoreCase(data))
        {
            data = "";
        }

        this._data = data;
    }

    /**
     * Returns the first message that applies: no device, then no action, then no data, and
     * otherwise the full line. The device object's toString takes precedence over the stored name.
     * For example, device name "Proj1", action "Power" and data "On" give "Proj1 Power On".
     */
    public String getDescription()
    {
        if (null == _cinemaDevice && null == _cinemaDeviceName)
            return "Device not defined";

        // Falls back to the stored name when only a name is known, such as before a matching
        // device object has been set.
        String cinemaDeviceName = _cinemaDeviceName;
        if (null != _cinemaDevice)
            cinemaDeviceName = _cinemaDevice.toString();

        if (null == _action)
            return String.format("Action for '%s' not selected", cinemaDeviceName);

        if (null == _data)
            return String.format("%s action for %s has not been defined", _action, cinemaDeviceName);

        return cinemaDeviceName + " " + _action + " " + _data;
    }

    /**
     * Dereferences the device without a null check, so it needs a device to be set;
     * getNameWithDeviceType only calls it in that case.
     */
    public String getDeviceType()
    {
        return _cinemaDevice.getClass().getSimpleName();
    }

    public String getNameWithDeviceType()
    {
        if (null != _cinemaDevice)
        {
            return _name + " (" + getDeviceType().replaceAll(" ", "_") + ")";
        }
        else
        {
            return _name;
        }
    }

    @Override
    public Object clone()
    {
        // The copy gets its own random identity, so it does not equal this action. The device
        // object is shared, and the device name is copied.
        MacroAction newMacroAction = new MacroAction(this._name);
        newMacroAction.setAction(this._action);
        newMacroAction.setDevice(this._cinemaDevice);
        newMacroAction.setDeviceName(this._cinemaDeviceName);
        newMacroAction.setData(this._data);

        return newMacroAction;
    }

    /**
     * Two distinct instances are equal only if their random identities match, so identical field
     * values do not make actions equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        if (!(obj instanceof MacroAction))
        {
            return false;
        }

        MacroAction macroActionToCompareTo = (MacroAction)obj;
        return (this.hashCode() == macroActionToCompareTo.hashCode());
    }

    // Random per-instance identity used by hashCode and equals
    private final int _instanceHash = new Random().nextInt() & ~0;
}
