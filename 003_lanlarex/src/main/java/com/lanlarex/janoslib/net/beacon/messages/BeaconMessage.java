/*
 * Base for parsed beacon messages: each subclass carries a serial number and command name and
 * fills in a JniorInfo supplied through setJniorInfo when parse is called.
 */
package com.lanlarex.janoslib.net.beacon.messages;

import com.lanlarex.janoslib.net.beacon.JniorInfo;

public abstract class BeaconMessage {
    public static final String I_AM_JNIOR = "I_AM_JNIOR";
    public static final String ALL_INFO = "ALL_INFO";
    public static final String DEATH = "DEATH";
    public static final String MEMORY = "MEMORY";

    protected final Object _lock = new Object();
    protected int _serialNumber;
    protected String _command;
    protected JniorInfo _jniorInfo;

    public BeaconMessage(int serialNumber, String command) {
        _serialNumber = serialNumber;
        _command = command;
    }

    /**
     * Must be called before parse on subclasses that write into _jniorInfo.
     */
    public void setJniorInfo(JniorInfo jniorInfo) {
        _jniorInfo = jniorInfo;
    }

    public abstract void parse(byte[] messageBytes);
}
