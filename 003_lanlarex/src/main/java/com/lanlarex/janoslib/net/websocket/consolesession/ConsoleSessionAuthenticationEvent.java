/*
 * Event with no payload beyond its ConsoleSession source; ConsoleSession also passes it to prompt
 * listeners.
 */
package com.lanlarex.janoslib.net.websocket.consolesession;

public class ConsoleSessionAuthenticationEvent extends ConsoleSessionEvent
{
    public ConsoleSessionAuthenticationEvent(ConsoleSession source) {
        super(source);
    }
}
