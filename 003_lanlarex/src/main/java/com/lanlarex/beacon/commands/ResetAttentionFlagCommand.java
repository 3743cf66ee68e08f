/*
 * Builds an ACK_ATTENTION frame for a JniorInfo unit and always appends the security digest, so
 * the JniorInfo must hold a nonce or getBytes returns null.
 */
package com.lanlarex.beacon.commands;

import com.lanlarex.beacon.JniorInfo;

import java.io.DataOutputStream;
import java.io.IOException;

public class ResetAttentionFlagCommand extends BeaconCommand
{
    private final JniorInfo _jniorInfo;

    public ResetAttentionFlagCommand(JniorInfo jniorInfo)
    {
        SerialNumber = jniorInfo.SerialNumber;
        Command = "ACK_ATTENTION";
        _jniorInfo = jniorInfo;
    }

    @Override
    protected void appendCommandBytes(DataOutputStream dos) throws IOException
    {
        appendSecurity(dos, _jniorInfo);
    }
}
