/*
 * Builds a SET_INFO frame carrying a unit's network settings from its JniorInfo. Addresses, DNS
 * servers, domain and time zone go out as length-prefixed strings, with the DNS timeout as a
 * 4-byte int and single flag bytes between them. The order of fields is fixed by the sequence of
 * writes, and the security digest follows unless the series is 3.
 */
package com.lanlarex.beacon.commands;

import com.lanlarex.beacon.JniorInfo;

import java.io.DataOutputStream;
import java.io.IOException;

public class SetInfoCommand extends BeaconCommand
{
    private final JniorInfo _jniorInfo;

    public SetInfoCommand(JniorInfo jniorInfo)
    {
        SerialNumber = jniorInfo.SerialNumber;
        Command = "SET_INFO";
        _jniorInfo = jniorInfo;
    }

    @Override
    protected void appendCommandBytes(DataOutputStream dos) throws IOException
    {
        super.writeString(dos, _jniorInfo.IpAddress);
        super.writeString(dos, _jniorInfo.SubnetMask);
        super.writeString(dos, _jniorInfo.Gateway);
        super.writeString(dos, _jniorInfo.PrimaryDns);
        super.writeString(dos, _jniorInfo.SecondaryDns);
        dos.writeInt(_jniorInfo.DnsTimeout);
        super.writeString(dos, _jniorInfo.DomainName);
        dos.writeByte(_jniorInfo.AutoAnnounce ? 1 : 0); // auto announce
        dos.writeByte(1);
        super.writeString(dos, _jniorInfo.Timezone);

        if (3 != _jniorInfo.getSeries())
        {
            super.appendSecurity(dos, _jniorInfo);
        }
    }
}
