/*
 * Builds a reboot command for a unit described by a shared JniorInfo, marks that unit as
 * reboot-requested and appends credentials unless the unit reports series 3.
 */
package com.lanlarex.janoslib.net.beacon.commands;

import com.lanlarex.janoslib.net.beacon.JniorInfo;

import java.io.DataOutputStream;
import java.io.IOException;

public class RebootCommand extends BeaconCommand{
    private final JniorInfo _jniorInfo;

    public RebootCommand(JniorInfo jniorInfo) {
        super(BeaconCommand.REBOOT, jniorInfo.getSerialNumber());
        _jniorInfo = jniorInfo;
        // The status changes when the object is built, not when it is sent, so creating a command
        // that is never sent still alters the shared JniorInfo.
        _jniorInfo.Status = JniorInfo.REBOOT_REQUESTED;
    }

    @Override
    protected void appendCommandBytes(DataOutputStream dos) throws IOException {
        if (3 != _jniorInfo.getSeries()) {
            appendSecurity(dos, _jniorInfo.Nonce, _jniorInfo.Username, _jniorInfo.Password);
        }
    }
}
