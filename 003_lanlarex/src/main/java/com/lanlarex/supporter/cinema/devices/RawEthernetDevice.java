/*
 * Has one Send action whose required data is the text to send; two subclasses reuse it as is.
 */
package com.lanlarex.supporter.cinema.devices;

public class RawEthernetDevice extends CinemaDevice
{
    public RawEthernetDevice()
    {
        super("RawEthernetDevice");

        super.addAction("Send", "Send", "The data that should be sent", true);
    }
}
