/*
 * Keeps two snapshot-alert settings in a JSON file in the config directory, read and written
 * through static methods on one hidden instance. Each call locks the file object, reloads from
 * disk if the file's modification time has moved, then reads or writes. Getters never save, while
 * setters save at once through changed().
 */
package com.lanlarex.supporter.config;

import com.lanlarex.supporter.Constants;

import java.io.File;

public class ApplicationConfig extends JsonConfigFile {

    private static final File APPLICATION_CONFIG_JSON_FILE = new File(Constants.CONFIG_DIRECTORY + "ApplicationConfig.json");
    private static final ApplicationConfig INSTANCE = new ApplicationConfig();

    private ApplicationConfig() {
        super(APPLICATION_CONFIG_JSON_FILE);
    }

    public static long getNextSnapshotAlertTime() {
        synchronized (APPLICATION_CONFIG_JSON_FILE) {
            INSTANCE.shouldReloadConfig();
            // optLong gives 0 when the key is absent or not numeric, so 0 means no alert time was
            // ever stored.
            return INSTANCE._configJson.optLong("NextSnapshotAlertTime");
        }
    }

    public static void setNextSnapshotAlertTime(long time) {
        synchronized (APPLICATION_CONFIG_JSON_FILE) {
            INSTANCE.shouldReloadConfig();
            INSTANCE._configJson.put("NextSnapshotAlertTime", time);
            INSTANCE.changed();
        }
    }

    public static long getSnapshotAlertPeriod() {
        synchronized (APPLICATION_CONFIG_JSON_FILE) {
            INSTANCE.shouldReloadConfig();
            return INSTANCE._configJson.optLong("SnapshotAlertPeriodDays", 14); // Default for two weeks
        }
    }

    public static void setSnapshotAlertPeriod(int numberOfDays) {
        synchronized (APPLICATION_CONFIG_JSON_FILE) {
            INSTANCE.shouldReloadConfig();
            INSTANCE._configJson.put("SnapshotAlertPeriodDays", numberOfDays);
            INSTANCE.changed();
        }
    }
}
