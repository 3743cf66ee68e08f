/*
 * Stores two boolean flags, whether a double-click opens a console session and whether columns may
 * be reordered, in a JSON file through static methods on one instance that is locked for every
 * call. Getters reload the file when its modification time has changed. When a key is missing, a
 * getter saves false as the default through the matching setter before reading it.
 */
package com.lanlarex.supporter.config;

import com.lanlarex.supporter.Constants;

import java.io.File;

public class BeaconConfig extends JsonConfigFile {

    protected static final String DOUBLE_CLICK_KEY = "doubleClickOpensConsoleSession";
    protected static final String ALLOW_COLUMN_REORDER_KEY = "allowColumnReorder";

    private static final File CONFIG_JSON_FILE = new File(Constants.CONFIG_DIRECTORY + "BeaconConfig.json");
    private static final BeaconConfig INSTANCE = new BeaconConfig();

    public static BeaconConfig getInstance() {
        return INSTANCE;
    }

    private BeaconConfig() {
        super(CONFIG_JSON_FILE);
    }

    public static boolean getDoubleClickOpensConsoleSession() {
        synchronized (INSTANCE) {
            INSTANCE.shouldReloadConfig();
            // setDoubleClickOpensConsoleSession re-enters the lock held here and saves the
            // default, so getBoolean never sees a missing key. A non-boolean value stored by hand
            // would still make getBoolean throw.
            if (!INSTANCE._configJson.has(DOUBLE_CLICK_KEY)) {
                setDoubleClickOpensConsoleSession(false);
            }
            return INSTANCE._configJson.getBoolean(DOUBLE_CLICK_KEY);
        }
    }

    public static void setDoubleClickOpensConsoleSession(boolean doubleClickOpensConsoleSession) {
        synchronized (INSTANCE) {
            INSTANCE.shouldReloadConfig();
            INSTANCE._configJson.put(DOUBLE_CLICK_KEY, doubleClickOpensConsoleSession);
            INSTANCE.changed();
        }
    }

    public static boolean getAllowColumnReordering() {
        synchronized (INSTANCE) {
            INSTANCE.shouldReloadConfig();
            if (!INSTANCE._configJson.has(ALLOW_COLUMN_REORDER_KEY)) {
                setAllowColumnReordering(false);
            }
            return INSTANCE._configJson.getBoolean(ALLOW_COLUMN_REORDER_KEY);
        }
    }

    public static void setAllowColumnReordering(boolean allowColumnReordering) {
        synchronized (INSTANCE) {
            INSTANCE.shouldReloadConfig();
            INSTANCE._configJson.put(ALLOW_COLUMN_REORDER_KEY, allowColumnReordering);
            INSTANCE.changed();
        }
    }
}
