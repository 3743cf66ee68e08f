package com.lanlarex.protocols.jmpprotocol.consolesession;

/**
 * Gets each stdout fragment other than login, password or failure text.
 */
public interface ConsoleSessionMessageListener
{
    void onMessage(ConsoleSessionMessageEvent event);
}
