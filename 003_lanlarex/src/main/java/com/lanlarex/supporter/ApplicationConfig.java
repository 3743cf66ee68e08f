/*
 * Keeps application-wide settings (beacon column widths, next snapshot alert time and snapshot
 * alert period in days) in the "ApplicationConfig" object of a JSON file, through one private
 * singleton built on ConfigFile. Every public static accessor locks on the file object and calls
 * shouldReloadConfig, so edits made on disk since the last read are picked up. It then reads or
 * writes _applicationConfigJson. Setters also rewrite the whole file at once.
 */
package com.lanlarex.supporter;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationConfig extends ConfigFile {
    private static final File APPLICATION_CONFIG_JSON_FILE = new File(SupporterMain.CONFIG_DIRECTORY + "ApplicationConfig.json");

    /**
     * Created when the class loads; it starts empty and is only filled from disk when an accessor
     * sees a changed modification time.
     */
    private static final ApplicationConfig INSTANCE = new ApplicationConfig();
    
    private JSONObject _applicationConfigJson = new JSONObject();

    private ApplicationConfig() {
        super(APPLICATION_CONFIG_JSON_FILE);
        // Links the empty section into the root so that a save before any load still writes an
        // "ApplicationConfig" object.
        _configJson.put("ApplicationConfig", _applicationConfigJson);
    }

    @Override
    protected void loadConfig() {
        super.loadConfig();
        if ( !_configJson.has("ApplicationConfig") ) {
            _configJson.put("ApplicationConfig", new JSONObject());
        }
        // Re-fetched after each load because a successful load replaces _configJson, and the old
        // reference would point into the discarded tree.
        _applicationConfigJson = _configJson.getJSONObject("ApplicationConfig");

        getSnapshotAlertPeriod();
    }

    public static int[] getBeaconColumnWidths() {
        int[] columnWidths;
        synchronized ( APPLICATION_CONFIG_JSON_FILE ) {
            INSTANCE.shouldReloadConfig();

            // A missing key yields an empty array, and optInt turns a non-numeric element into 0,
            // so a stored [120, "x"] reads back as {120, 0}.
            columnWidths = new int[0];
            JSONArray array = INSTANCE._applicationConfigJson.optJSONArray("BeaconColumnWidths");
            if ( null != array ) {
                columnWidths = new int[array.length()];
                for ( int i = 0; i < array.length(); ++i ) {
                    columnWidths[i] = array.optInt(i);
                }
            }
        }
        return columnWidths;
    }

    public static void setBeaconColumnWidths(int[] columnWidths) {
        synchronized ( APPLICATION_CONFIG_JSON_FILE ) {
            INSTANCE.shouldReloadConfig();

            INSTANCE._applicationConfigJson.put("BeaconColumnWidths", columnWidths);
            INSTANCE.saveConfig();
        }
    }

    public static long getNextSnapshotAlertTime() {
        long time;
        synchronized ( APPLICATION_CONFIG_JSON_FILE ) {
            INSTANCE.shouldReloadConfig();

            // optLong gives 0 when the key is absent, so callers see 0 until a time has been
            // stored.
            time = INSTANCE._applicationConfigJson.optLong("NextSnapshotAlertTime");
        }
        return time;
    }

    public static void setNextSnapshotAlertTime(long time) {
        synchronized ( APPLICATION_CONFIG_JSON_FILE ) {
            INSTANCE.shouldReloadConfig();

            INSTANCE._applicationConfigJson.put("NextSnapshotAlertTime", time);
            INSTANCE.saveConfig();
        }
    }

    public static long getSnapshotAlertPeriod() {
        long numberOfDays;
        synchronized ( APPLICATION_CONFIG_JSON_FILE ) {
            INSTANCE.shouldReloadConfig();

            // Defaults to 14 days when unset; the default is not written back to the file.
            numberOfDays = INSTANCE._applicationConfigJson.optLong("SnapshotAlertPeriodDays", 14);
        }
        return numberOfDays;
    }

    public static void setSnapshotAlertPeriod(int numberOfDays) {
        synchronized ( APPLICATION_CONFIG_JSON_FILE ) {
            INSTANCE.shouldReloadConfig();

            INSTANCE._applicationConfigJson.put("SnapshotAlertPeriodDays", numberOfDays);
            INSTANCE.saveConfig();
        }
    }
}
