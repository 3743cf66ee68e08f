/*
 * Builds the ACK_ATTENTION command for one unit, taking its serial number from the JniorInfo; for
 * series other than 3 the payload is the nonce, username and password.
 */
package com.lanlarex.janoslib.net.beacon.commands;

import com.lanlarex.janoslib.net.beacon.JniorInfo;

import java.io.DataOutputStream;
import java.io.IOException;

public class ResetAttentionFlagCommand extends BeaconCommand{
    private final JniorInfo _jniorInfo;

    public ResetAttentionFlagCommand(JniorInfo jniorInfo) {
        super(BeaconCommand.ACK_ATTENTION, jniorInfo.getSerialNumber());
        _jniorInfo = jniorInfo;
    }

    @Override
    protected void appendCommandBytes(DataOutputStream dos) throws IOException {
        // Series 3 units get an empty payload.
        if (3 != _jniorInfo.getSeries()) {
            appendSecurity(dos, _jniorInfo.Nonce, _jniorInfo.Username, _jniorInfo.Password);
        }
    }
}
