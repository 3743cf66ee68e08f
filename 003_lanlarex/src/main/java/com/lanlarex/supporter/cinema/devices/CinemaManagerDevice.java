/*
 * Defines cinema manager actions: Send and Stop Intermission take no data, while Start, Extend and
 * Shorten Intermission require it. Start's data is a mm:ss duration and a macro name joined by a
 * semicolon, such as 05:00;Lights.
 */
package com.lanlarex.supporter.cinema.devices;

public class CinemaManagerDevice extends CinemaDevice
{
    public CinemaManagerDevice()
    {
        super("CinemaManagerDevice");

        super.addAction("Send", "Send", "");
        super.addAction("Start Intermission", "Start Intermission", "Enter duration of the intermission in mm:ss and the name of the macro to execute when the intermission completes.  The values should be separated by a semicolon", true);
        super.addAction("Stop Intermission", "Stop Intermission", "");
        super.addAction("Extend Intermission", "Extend Intermission", "Enter duration that the intermission should be extended in mm:ss", true);
        super.addAction("Shorten Intermission", "Shorten Intermission", "Enter duration that the intermission should be shortened in mm:ss", true);
    }
}
