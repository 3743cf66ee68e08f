/*
 * Console session event that adds no fields to ConsoleSessionEvent.
 */
package com.lanlarex.websocket;

public class ConsoleSessionAuthenticationEvent extends ConsoleSessionEvent {

    public ConsoleSessionAuthenticationEvent(ConsoleSession source) {
        super(source);
    }

}
