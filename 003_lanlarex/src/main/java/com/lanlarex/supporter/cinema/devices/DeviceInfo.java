package com.lanlarex.supporter.cinema.devices;

import java.util.HashMap;

/**
 * Stores information about a specific cinema device. This includes the default name of the device as well as
 * information about the type of device.
 */
public class DeviceInfo
{
    /**
     * Filled by every constructor call and keyed by the lowercased name. A later device with the
     * same name replaces the earlier one.
     */
    private final static HashMap<String, DeviceInfo> KNOWN_DEVICES_BY_NAME =
            new HashMap<String, DeviceInfo>();

    /**
     * These are the values getDeviceType returns.
     */
    public static final int SERIAL = 1;
    public static final int ETHERNET = 2;

    private final String _name;
    private final int _deviceType;

    /**
     * Initializes a new cinema device that has the specified name and device type.
     *
     * @param name       The name of the device...must be unique.
     * @param deviceType The type of device. For example, ETHERNET
     */
    protected DeviceInfo(String name, int deviceType)
    {
        this._name = name;
        this._deviceType = deviceType;

        KNOWN_DEVICES_BY_NAME.put(name.toLowerCase(), this);
    }

    public String getName()
    {
        return _name;
    }

    public int getDeviceType()
    {
        return _deviceType;
    }

    /**
     * Lookup ignores case and returns null for an unknown name; name must not be null.
     */
    public static DeviceInfo getByName(String name)
    {
        return KNOWN_DEVICES_BY_NAME.get(name.toLowerCase());
    }
}
