/*
 * Front panel sound actions mapped to short command values. All six use the three-argument
 * addAction, so requiresData reports false for each, even where the help text describes a value.
 */
package com.lanlarex.supporter.cinema.devices;

public class FrontPanelSoundDevice extends CinemaDevice
{
    public FrontPanelSoundDevice()
    {
        super("FrontPanelSoundDevice");

        super.addAction("Play Sound", "PLY", "The index of the sound to play");
        super.addAction("Soft Alarm", "SOFT_ALRM", "The number of beeps to play at a soft volume");
        super.addAction("Medium Alarm", "MED_ALRM", "The number of beeps to play at a normal volume");
        super.addAction("Loud Alarm", "LOUD_ALRM", "The number of beeps to play at a loud volume");
        super.addAction("Custom Alarm", "CUST_ALRM", "");
        super.addAction("Silence Alarm", "SILENCE_ALRM", "");
    }
}
