/*
 * Describes a device by name and type (SERIAL or ETHERNET), and every instance registers itself in
 * a static name-keyed map so getByName can find it later.
 */
package com.lanlarex.supporter.cinema;

import java.util.HashMap;

class DeviceInfo {

    private final static HashMap<String, DeviceInfo> KNOWN_DEVICES_BY_NAME = new HashMap<>();

    public static final int SERIAL = 1;
    public static final int ETHERNET = 2;

    private final String _name;
    private final int _deviceType;

    public DeviceInfo(String name, int deviceType) {
        _name = name;
        _deviceType = deviceType;

        // A later instance with the same name replaces the earlier one.
        KNOWN_DEVICES_BY_NAME.put(name, this);
    }

    public String getName() {
        return _name;
    }

    public int getDeviceType() {
        return _deviceType;
    }

    public static DeviceInfo getByName(String deviceName) {
        // Returns null for a name never constructed.
        return KNOWN_DEVICES_BY_NAME.get(deviceName);
    }


}
