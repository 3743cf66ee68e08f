package com.lanlarex.supporter.cinema.devices;

/**
 * Stores information about a specific ethernet device. This includes the default port that is used by the device.
 */
public class EthernetDeviceInfo extends DeviceInfo
{
    /**
     * Default port, kept alongside the ETHERNET type.
     */
    private final int _port;

    /**
     * Initializes a new ethernet device that has the specified name and default port.
     *
     * @param name        The name of the device...must be unique
     * @param defaultPort The default ethernet port used by the device
     */
    public EthernetDeviceInfo(String name, int defaultPort)
    {
        // Constructing this registers it in the shared name lookup, so getByName finds it.
        super(name, ETHERNET);

        this._port = defaultPort;
    }

    public int getPort()
    {
        return _port;
    }
}
