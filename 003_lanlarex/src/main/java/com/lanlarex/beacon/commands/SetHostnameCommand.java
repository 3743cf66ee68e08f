/*
 * Builds a SET_HOSTNAME frame carrying the new host name as a length-prefixed string, then the
 * security digest for any series other than 3, which consumes the JniorInfo nonce.
 */
package com.lanlarex.beacon.commands;

import com.lanlarex.beacon.JniorInfo;

import java.io.DataOutputStream;
import java.io.IOException;

public class SetHostnameCommand extends BeaconCommand
{
	private final String _hostname;
	private final JniorInfo _jniorInfo;

	public SetHostnameCommand(JniorInfo jniorInfo, String hostname)
	{
		SerialNumber = jniorInfo.SerialNumber;
		Command = "SET_HOSTNAME";
		_hostname = hostname;
		_jniorInfo = jniorInfo;
	}

	@Override
	protected void appendCommandBytes(DataOutputStream dos) throws IOException
	{
		super.writeString(dos, _hostname);

		if (3 != _jniorInfo.getSeries())
		{
			appendSecurity(dos, _jniorInfo);
		}
	}
}
