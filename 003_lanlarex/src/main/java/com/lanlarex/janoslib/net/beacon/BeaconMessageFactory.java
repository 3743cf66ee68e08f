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
		switch (command)
		{
			case "I_AM_JNIOR":
				return new IAmJniorBeaconMessage(serialNumber);

			case "ALL_INFO":
				return new AllInfoBeaconMessage(serialNumber);

			case "DEATH":
				return new DeathBeaconMessage(serialNumber);

			case "MEMORY":
				return new MemoryInfoMessage(serialNumber);

			default:
				return new UnknownBeaconMessage();
		}
	}
}
