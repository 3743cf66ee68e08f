package com.lanlarex.supporter.cinema.devices;

/**
 * Stores information about a specific serial device. Serial devices require no additional information other than the
 * base DeviceInfo class.
 */
public class SerialDeviceInfo extends DeviceInfo
{
    /**
     * Initializes a new serial device that has the specified name.
     *
     * @param name The name of the device. This name must be unique
     */
    public SerialDeviceInfo(String name)
    {
        // Registers the name in the shared lookup with the SERIAL type; no port is kept.
        super(name, SERIAL);
    }
}
