/*
 * Event passed to authentication listeners; it carries only its source object.
 */
package com.lanlarex.supporter;

import java.util.EventObject;

public class JniorControlConnectionAuthenticationEvent extends EventObject {
    public JniorControlConnectionAuthenticationEvent(Object source) {
        super(source);
    }
}
