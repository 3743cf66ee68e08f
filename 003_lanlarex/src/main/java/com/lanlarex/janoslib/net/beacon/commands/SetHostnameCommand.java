/*
 * Builds a SET_HOSTNAME command whose payload is the given hostname string, followed for any
 * series other than 3 by the nonce, username and password from the JniorInfo.
 */
package com.lanlarex.janoslib.net.beacon.commands;

import com.lanlarex.janoslib.net.beacon.JniorInfo;

import java.io.DataOutputStream;
import java.io.IOException;

public class SetHostnameCommand extends BeaconCommand {

    private final JniorInfo _jniorInfo;
    /**
     * Kept apart from JniorInfo, so the new name is sent without changing any JniorInfo field.
     */
    private final String _hostname;

    public SetHostnameCommand(JniorInfo jniorInfo, String hostname) {
        super(BeaconCommand.SET_HOSTNAME, jniorInfo.getSerialNumber());
        _hostname = hostname;
        _jniorInfo = jniorInfo;
    }

    @Override
    protected void appendCommandBytes(DataOutputStream dos) throws IOException {
        super.writeString(dos, _hostname);
        if (3 != _jniorInfo.getSeries()) {
            appendSecurity(dos, _jniorInfo.Nonce, _jniorInfo.Username, _jniorInfo.Password);
        }
    }
}
