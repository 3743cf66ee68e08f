/*
 * Builds a SET_DHCP command from a JniorInfo: the payload is the string "enabled" or "disabled"
 * taken from DhcpEnabled, then credentials for any series other than 3.
 */
package com.lanlarex.janoslib.net.beacon.commands;

import com.lanlarex.janoslib.net.beacon.JniorInfo;

import java.io.DataOutputStream;
import java.io.IOException;

public class SetDhcpCommand extends BeaconCommand{
    private final JniorInfo _jniorInfo;

    public SetDhcpCommand(JniorInfo jniorInfo) {
        super(BeaconCommand.SET_DHCP, jniorInfo.getSerialNumber());
        _jniorInfo = jniorInfo;
    }

    @Override
    protected void appendCommandBytes(DataOutputStream dos) throws IOException {
        // The flag is written first, so credentials always follow it; DhcpEnabled is read when the
        // bytes are written, not at construction.
        super.writeString(dos, _jniorInfo.DhcpEnabled ? "enabled" : "disabled");
        if (3 != _jniorInfo.getSeries()) {
            appendSecurity(dos, _jniorInfo.Nonce, _jniorInfo.Username, _jniorInfo.Password);
        }
    }
}
