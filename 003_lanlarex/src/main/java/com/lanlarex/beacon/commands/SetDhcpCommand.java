/*
 * Builds a SET_DHCP frame whose payload is the string enabled or disabled, taken from DhcpEnabled,
 * followed by the security digest unless the unit's series is 3.
 */
package com.lanlarex.beacon.commands;

import com.lanlarex.beacon.JniorInfo;

import java.io.DataOutputStream;
import java.io.IOException;

public class SetDhcpCommand extends BeaconCommand
{
	private final JniorInfo _jniorInfo;

	public SetDhcpCommand(JniorInfo jniorInfo)
	{
		SerialNumber = jniorInfo.SerialNumber;
		Command = "SET_DHCP";
		_jniorInfo = jniorInfo;
	}

	@Override
	protected void appendCommandBytes(DataOutputStream dos) throws IOException
	{
		super.writeString(dos, _jniorInfo.DhcpEnabled ? "enabled" : "disabled");

		if (3 != _jniorInfo.getSeries())
		{
			super.appendSecurity(dos, _jniorInfo);
		}
	}
}
