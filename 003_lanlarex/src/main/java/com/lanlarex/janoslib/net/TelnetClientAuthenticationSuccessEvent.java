package com.lanlarex.janoslib.net;

import java.util.EventObject;

/**
 * Fired at the first prompt after connecting.
 */
public class TelnetClientAuthenticationSuccessEvent extends EventObject
{
    public TelnetClientAuthenticationSuccessEvent(TelnetClient source)
    {
        super(source);
    }
}
