package com.lanlarex.protocols.jmpprotocol.consolesession;

import java.util.EventObject;

/**
 * Carries one stdout fragment exactly as received, not split into lines.
 */
public class ConsoleSessionMessageEvent extends EventObject
{
    private final String _message;

    public ConsoleSessionMessageEvent(ConsoleSession source, String message)
    {
        super(source);
        _message = message;
    }

    public String getMessage()
    {
        return _message;
    }
}
