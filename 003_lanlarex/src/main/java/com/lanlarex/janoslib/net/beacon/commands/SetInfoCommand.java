/*
 * Builds a SET_INFO command that writes a unit's network settings from its JniorInfo in a fixed
 * field order, ending with credentials when the series is not 3.
 */
package com.lanlarex.janoslib.net.beacon.commands;

import com.lanlarex.janoslib.net.beacon.JniorInfo;

import java.io.DataOutputStream;
import java.io.IOException;

public class SetInfoCommand extends BeaconCommand {

    private final JniorInfo _jniorInfo;

    public SetInfoCommand(JniorInfo jniorInfo) {
        super(BeaconCommand.SET_INFO, jniorInfo.getSerialNumber());
        _jniorInfo = jniorInfo;
    }

    /**
     * Fields are written back to back with no tags, so the order must be kept: IP, mask, gateway,
     * two DNS servers, DNS timeout as a 4-byte int, domain, auto-announce byte, a constant byte 1,
     * then time zone.
     */
    @Override
    protected void appendCommandBytes(DataOutputStream dos) throws IOException {
        super.writeString(dos, _jniorInfo.IpAddress);
        super.writeString(dos, _jniorInfo.SubnetMask);
        super.writeString(dos, _jniorInfo.Gateway);
        super.writeString(dos, _jniorInfo.PrimaryDns);
        super.writeString(dos, _jniorInfo.SecondaryDns);
        dos.writeInt(_jniorInfo.DnsTimeout);
        super.writeString(dos, _jniorInfo.DomainName);
        dos.writeByte(_jniorInfo.AutoAnnounce ? 1 : 0);
        dos.writeByte(1);
        super.writeString(dos, _jniorInfo.Timezone);
        if (3 != _jniorInfo.getSeries()) {
            appendSecurity(dos, _jniorInfo.Nonce, _jniorInfo.Username, _jniorInfo.Password);
        }
    }
}
