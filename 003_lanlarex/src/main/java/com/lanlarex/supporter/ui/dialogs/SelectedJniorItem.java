package com.lanlarex.supporter.ui.dialogs;

import com.lanlarex.janoslib.net.beacon.JniorInfo;
import com.lanlarex.janoslib.net.beacon.JniorVersion;

/**
 * A row of the selection dialog: a janoslib JniorInfo with a Selected flag (supporter's
 * SelectedJniorItem wraps the other JniorInfo).
 */
class SelectedJniorItem {
    public boolean Selected;
    private JniorInfo _jniorInfo;

    SelectedJniorItem(JniorInfo jniorInfo) {
        _jniorInfo = jniorInfo;
    }

    public JniorInfo getJniorInfo() {
        return _jniorInfo;
    }

    public void update(JniorInfo jniorInfo) {
        _jniorInfo = jniorInfo;
    }

    public int getSerialNumber() {
        return _jniorInfo.getSerialNumber();
    }

    public String getModel() {
        return _jniorInfo.Model;
    }

    public String getHostname() {
        return _jniorInfo.Hostname;
    }

    public String getIpAddress() {
        return _jniorInfo.IpAddress;
    }

    public JniorVersion getOsVersion() {
        return _jniorInfo.OsVersion;
    }
}
