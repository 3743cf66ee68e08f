package com.lanlarex.protocols.jmpprotocol.consolesession;

/**
 * Carries only the session; ConsoleSession sends it to prompt listeners.
 */
public class ConsoleSessionAuthenticationEvent extends ConsoleSessionEvent
{
    public ConsoleSessionAuthenticationEvent(ConsoleSession source)
    {
        super(source);
    }
}
