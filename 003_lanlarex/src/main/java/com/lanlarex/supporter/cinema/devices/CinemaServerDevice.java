/*
 * Cinema server device that inherits all its behavior from SendDevice unchanged.
 */
package com.lanlarex.supporter.cinema.devices;

import com.lanlarex.supporter.cinema.SendDevice;

public class CinemaServerDevice extends SendDevice {
}
