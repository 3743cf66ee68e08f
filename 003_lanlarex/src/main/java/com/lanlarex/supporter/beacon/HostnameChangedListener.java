/*
 * Callback for a unit's hostname change, given its info and IP address.
 */
package com.lanlarex.supporter.beacon;

import com.lanlarex.janoslib.net.beacon.JniorInfo;

import java.util.EventListener;

public interface HostnameChangedListener extends EventListener {

    public abstract void hostnameChanged(JniorInfo source, String ipAddress);
}
