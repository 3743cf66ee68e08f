/*
 * Turns a beacon command string and unit serial number into the matching message object, so the
 * caller can handle each beacon reply through the common BeaconMessage type.
 */
package com.lanlarex.janoslib.net.beacon;

import com.lanlarex.janoslib.net.beacon.messages.AllInfoBeaconMessage;
import com.lanlarex.janoslib.net.beacon.messages.BeaconMessage;
import com.lanlarex.janoslib.net.beacon.messages.DeathBeaconMessage;
import com.lanlarex.janoslib.net.beacon.messages.IAmJniorBeaconMessage;
import com.lanlarex.janoslib.net.beacon.messages.MemoryInfoMessage;
import com.lanlarex.janoslib.net.beacon.messages.UnknownBeaconMessage;

class BeaconMessageFactory
{
	static BeaconMessage getBeaconMessage(String command, int serialNumber)
	{
		// The cases use BeaconMessage constants as labels, and a null command throws
		// NullPointerException here.
		switch (command)
		{
			case BeaconMessage.I_AM_JNIOR:
				return new IAmJniorBeaconMessage(serialNumber);

			case BeaconMessage.ALL_INFO:
				return new AllInfoBeaconMessage(serialNumber);

			case BeaconMessage.DEATH:
				return new DeathBeaconMessage(serialNumber);

			case BeaconMessage.MEMORY:
				return new MemoryInfoMessage(serialNumber);

			// Any unrecognised command falls through to an UnknownBeaconMessage that ignores the
			// serial number, so a non-null command never yields null.
			default:
				return new UnknownBeaconMessage();
		}
	}
}
