package com.lanlarex.protocols.jmpprotocol.consolesession;

import java.util.EventObject;

/**
 * Base console event; its source is always a ConsoleSession.
 */
public class ConsoleSessionEvent extends EventObject
{
    public ConsoleSessionEvent(ConsoleSession source)
    {
        super(source);
    }
}
