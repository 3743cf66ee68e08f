package com.lanlarex.janoslib.net;

import java.util.EventObject;

/**
 * Fired when the unit answers "Login incorrect.".
 */
public class TelnetClientAuthenticationFailedEvent extends EventObject
{
    public TelnetClientAuthenticationFailedEvent(TelnetClient source)
    {
        super(source);
    }
}
