/*
 * Callbacks for authentication outcomes, called by JniorControlConnectionAuthenticationNotifier on
 * success and on failure.
 */
package com.lanlarex.supporter;

public interface JniorControlConnectionAuthenticationListener {
    void onAuthenticationSuccess(JniorControlConnectionAuthenticationEvent eventObject);
    void onAuthenticationFailed(JniorControlConnectionAuthenticationEvent eventObject);
}
