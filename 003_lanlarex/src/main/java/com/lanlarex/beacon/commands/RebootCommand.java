/*
 * Builds a REBOOT frame for the unit described by a JniorInfo; the security digest is appended for
 * every series except 3, which sends no payload.
 */
package com.lanlarex.beacon.commands;

import com.lanlarex.beacon.JniorInfo;

import java.io.DataOutputStream;
import java.io.IOException;

public class RebootCommand extends BeaconCommand
{
	private final JniorInfo _jniorInfo;
	
	public RebootCommand(JniorInfo jniorInfo)
	{
		SerialNumber = jniorInfo.SerialNumber;
		Command = "REBOOT";
		_jniorInfo = jniorInfo;
	}

	@Override
	protected void appendCommandBytes(DataOutputStream dos) throws IOException
	{
		if (3 != _jniorInfo.getSeries())
		{
			appendSecurity(dos, _jniorInfo);
		}
	}
}
