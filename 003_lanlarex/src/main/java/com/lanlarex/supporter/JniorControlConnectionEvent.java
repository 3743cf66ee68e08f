/*
 * Event type for control connection notifications; it holds only its source.
 */
package com.lanlarex.supporter;

import java.util.EventObject;

public class JniorControlConnectionEvent extends EventObject {
    public JniorControlConnectionEvent(Object source) {
        super(source);
    }
}
