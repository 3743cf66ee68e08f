/*
 * Persists one JSON object of column information under the key "BeaconColumnInfo" in its own
 * config file. Two static methods, locked on a single instance, read and replace that object
 * whole.
 */
package com.lanlarex.supporter.config;

import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.supporter.Constants;
import com.lanlarex.supporter.beacon.BeaconTab;

import java.io.File;

import org.json.JSONObject;

public class BeaconTableConfig extends JsonConfigFile {

    private static final BeaconTableConfig Instance = new BeaconTableConfig();

    private BeaconTableConfig() {
        super(new File(Constants.CONFIG_DIRECTORY + "BeaconTableConfig.json"));
    }

    public static JSONObject getBeaconColumnInfo() {
        // Starts as an empty object, so callers get {} rather than null when the key is missing or
        // the file cannot be read; the error is only logged.
        JSONObject beaconColumnsJson = new JSONObject();
        synchronized (Instance) {
            try {
                Instance.shouldReloadConfig();
                beaconColumnsJson = Instance._configJson.getJSONObject("BeaconColumnInfo");
            }
            catch(Exception ex) {
                BeaconTab.LOGGER.severe(String.format("%s:%s", ex.getMessage(), ExceptionUtils.getStackTrace(ex)));
            }
        }

        return beaconColumnsJson;
    }

    public static void setBeaconColumnInfo(JSONObject beaconColumnsJson) {
        synchronized (Instance) {
            Instance.shouldReloadConfig();
            Instance._configJson.put("BeaconColumnInfo", beaconColumnsJson);
            Instance.changed();
        }
    }
}
