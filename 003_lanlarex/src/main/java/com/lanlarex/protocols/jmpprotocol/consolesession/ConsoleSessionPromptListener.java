package com.lanlarex.protocols.jmpprotocol.consolesession;

/**
 * Called every time the shell prompt ends the buffered output.
 */
public interface ConsoleSessionPromptListener
{
    void onPrompt(ConsoleSessionEvent event);
}
