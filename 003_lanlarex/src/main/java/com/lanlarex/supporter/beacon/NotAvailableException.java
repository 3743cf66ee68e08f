/*
 * Unchecked exception carrying only a message.
 */
package com.lanlarex.supporter.beacon;

public class NotAvailableException extends RuntimeException {
    public NotAvailableException(String string) {
        super(string);
    }
}
