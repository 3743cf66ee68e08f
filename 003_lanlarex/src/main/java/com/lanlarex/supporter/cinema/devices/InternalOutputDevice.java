/*
 * Output actions: the two pulse commands require data although their help text is empty, while
 * Close, Open and Toggle take none.
 */
package com.lanlarex.supporter.cinema.devices;

public class InternalOutputDevice extends CinemaDevice
{
    public InternalOutputDevice()
    {
        super("InternalOutputDevice");

        super.addAction("Close Pulse", "CP", "", true);
        super.addAction("Open Pulse", "OP", "", true);
        super.addAction("Close", "C", "");
        super.addAction("Open", "O", "");
        super.addAction("Toggle", "T", "");
    }
}
