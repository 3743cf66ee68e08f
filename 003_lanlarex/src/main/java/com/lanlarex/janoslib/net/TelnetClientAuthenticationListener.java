package com.lanlarex.janoslib.net;

/**
 * Called on a new thread when a telnet login succeeds or is refused.
 */
public interface TelnetClientAuthenticationListener
{
    void onAuthenticationSuccess(TelnetClientAuthenticationSuccessEvent event);
    void onAuthenticationFailed(TelnetClientAuthenticationFailedEvent event);
}
