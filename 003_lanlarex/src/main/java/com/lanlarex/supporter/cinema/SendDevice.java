/*
 * Cinema device named "Send" with a single "Send" action whose parameter carries the data to send.
 */
package com.lanlarex.supporter.cinema;

import com.lanlarex.supporter.cinema.devices.CinemaDevice;

public class SendDevice extends CinemaDevice {

    public SendDevice() {
        super("Send");
        super.addAction("Send", "Send", "The data that should be sent", true);
    }

}
