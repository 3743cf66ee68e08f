/*
 * Holds backup settings in a JSON file through static methods on a single instance: an enabled
 * flag, an interval in hours, and exclusion lists of serial numbers, IP addresses and hostnames.
 * Every public method locks that instance, and the flag and interval methods first reload from
 * disk when the file has changed. Missing keys are filled with defaults as they are read; most of
 * these fills go through changed(), which notifies listeners and rewrites the file. The exclusion
 * lists live in a nested "Excludes" object that is created on first use.
 */
package com.lanlarex.supporter.config;

import com.lanlarex.supporter.Constants;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackupServicesConfig extends JsonConfigFile {

    private static final File BACKUP_SERVICES_CONFIG_JSON_FILE = new File(Constants.CONFIG_DIRECTORY + "BackupServicesConfig.json");
    private static final BackupServicesConfig INSTANCE = new BackupServicesConfig();

    public static BackupServicesConfig getInstance() {
        return INSTANCE;
    }

    private BackupServicesConfig() {
        super(BACKUP_SERVICES_CONFIG_JSON_FILE);
    }
    
    /**
     * Called only inside the INSTANCE lock. A missing "Excludes" object is created and saved at
     * once, so the object returned is always the one stored in the config.
     */
    private JSONObject getExcludesJsonObject() {
        if (!_configJson.has("Excludes")) {
            _configJson.put("Excludes", new JSONObject());
            changed();
        }

        return _configJson.getJSONObject("Excludes");
    }

    public static boolean isEnabled() {
        synchronized (INSTANCE) {
            INSTANCE.shouldReloadConfig();
            // A missing flag is written as false through setEnabled. That call re-enters the
            // monitor already held here, since Java locks are reentrant, and saves the default, so
            // getBoolean below cannot fail because the key is absent.
            if (!INSTANCE._configJson.has("Enabled")) {
                setEnabled(false);
            }
            return INSTANCE._configJson.getBoolean("Enabled");
        }
    }

    public static void setEnabled(boolean isEnabled) {
        synchronized (INSTANCE) {
            INSTANCE.shouldReloadConfig();
            INSTANCE._configJson.put("Enabled", isEnabled);
            INSTANCE.changed();
        }
    }

    public static double getBackupIntervalInHours() {
        synchronized (INSTANCE) {
            INSTANCE.shouldReloadConfig();
            // The 24-hour default is put only in memory, without changed(), so it reaches the file
            // only when some later call saves.
            if (!INSTANCE._configJson.has("BackupIntervalInHours")) {
                INSTANCE._configJson.put("BackupIntervalInHours", 24);
            }

            return INSTANCE._configJson.getDouble("BackupIntervalInHours");
        }
    }

    public static void setBackupIntervalInHours(double hours) {
        synchronized (INSTANCE) {
            INSTANCE.shouldReloadConfig();
            INSTANCE._configJson.put("BackupIntervalInHours", hours);
            INSTANCE.changed();
        }
    }

    public static int[] getExcludedSerialNumbersArray() {
        synchronized (INSTANCE) {
            JSONObject excludesJson = getInstance().getExcludesJsonObject();
            // A missing list is stored as empty and saved, and that empty array is returned
            // without being read back.
            try {
                if (!excludesJson.has("SerialNumbers")) {
                    int[] intArray = new int[0];
                    excludesJson.put("SerialNumbers", intArray);
                    System.out.println("_jsonConfig: " + INSTANCE._configJson);

                    INSTANCE.changed();
                    return intArray;
                }
                JSONArray jsonArray = excludesJson.optJSONArray("SerialNumbers");
                // optJSONArray gives null when the value is not a JSONArray, so the result is
                // empty instead of an error.
                if (null == jsonArray) {
                    jsonArray = new JSONArray();
                }

                int[] intArray = new int[jsonArray.length()];
                for (int i = 0; i < intArray.length; i++) {
                    // getInt throws JSONException for an element that is not a number; the catch
                    // below prints the trace and rethrows the same exception to the caller.
                    intArray[i] = jsonArray.getInt(i);
                }

                return intArray;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    public static String[] getExcludedIpAddressArray() {
        synchronized (INSTANCE) {
            JSONObject excludesJson = getInstance().getExcludesJsonObject();

            try {
                if (!excludesJson.has("IpAddresses")) {
                    String[] stringArray = new String[0];
                    excludesJson.put("IpAddresses", stringArray);
                    System.out.println("_jsonConfig: " + INSTANCE._configJson);

                    INSTANCE.changed();
                    return stringArray;
                }
                JSONArray jsonArray = excludesJson.optJSONArray("IpAddresses");
                if (null == jsonArray) {
                    jsonArray = new JSONArray();
                }

                String[] stringArray = new String[jsonArray.length()];
                for (int i = 0; i < stringArray.length; i++) {
                    stringArray[i] = jsonArray.getString(i);
                }

                return stringArray;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    public static void addExcludedIpAddress(String ipAddress) {

    }

    public static String[] getExcludedHostnameArray() {
        synchronized (INSTANCE) {
            JSONObject excludesJson = getInstance().getExcludesJsonObject();

            try {
                // Unlike the two methods above, a newly created list is not returned directly;
                // control falls through and reads the stored value back.
                if (!excludesJson.has("Hostnames")) {
                    excludesJson.put("Hostnames", new String[0]);
                    INSTANCE.changed();
                }
                JSONArray jsonArray = excludesJson.optJSONArray("Hostnames");
                if (null == jsonArray) {
                    jsonArray = new JSONArray();
                }

                String[] stringArray = new String[jsonArray.length()];
                for (int i = 0; i < stringArray.length; i++) {
                    stringArray[i] = jsonArray.getString(i);
                }

                return stringArray;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }
}
