/*
 * Supplies the fixed backup interval choices for a combo box, each pairing a display label with a
 * number of hours, so seven days is 24*7 = 168.
 */
package com.lanlarex.supporter.ui.properties;

import com.lanlarex.janoslib.collections.NameValuePair;

import javax.swing.DefaultComboBoxModel;

public class BackupIntervalModel extends DefaultComboBoxModel<Object> {

    public BackupIntervalModel() {
        // The half-hour entry holds a double and the rest hold whole numbers, so readers compare
        // values through Number.
        super(new NameValuePair[]{
            new NameValuePair("30 miunutes", .5d),
            new NameValuePair("1 hour", 1),
            new NameValuePair("2 hours", 2),
            new NameValuePair("12 hours", 12),
            new NameValuePair("1 day", 24),
            new NameValuePair("7 days", 24*7),
            new NameValuePair("14 days", 24*14)
        });
    }
}
