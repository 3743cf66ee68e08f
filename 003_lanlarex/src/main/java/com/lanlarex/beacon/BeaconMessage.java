package com.lanlarex.beacon;

/**
 * Base for beacon messages; parse writes into the JniorInfo given by setJniorInfo.
 */
public abstract class BeaconMessage {

    //TODO: move this constants into appropriate message classes; consistentcy
    public static final String I_AM_JNIOR = "I_AM_JNIOR";
    public static final String ALL_INFO = "ALL_INFO";
    public static final String DEATH = "DEATH";
    public static final String MEMORY = "MEMORY"; //should this command even be in Beacon?

    protected final Object _lock = new Object();

    protected int _serialNumber;
    protected String _command;
    protected JniorInfo _jniorInfo;

    public BeaconMessage(int serialNumber, String command) {
        this._serialNumber = serialNumber;
        this._command = command;
    }

    /**
     * Must run before parse, which writes into this object.
     */
    void setJniorInfo(JniorInfo jniorInfo) {
        _jniorInfo = jniorInfo;
    }

    public abstract void parse(byte[] bytes);
}
