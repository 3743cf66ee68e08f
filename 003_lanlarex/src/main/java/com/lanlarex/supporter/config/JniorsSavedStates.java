/*
 * Records per-device state keyed by serial number in a JSON file under a top-level "Jniors"
 * object: login name and encoded password, a passive-FTP choice, and the last backup and snapshot
 * times. Each public static method locks the single instance, reloads the file if it changed on
 * disk, then finds or creates the device's sub-object through getJsonForJnior. Setters save
 * through changed(); getters do not, so entries they create exist only in memory until some later
 * save.
 */
package com.lanlarex.supporter.config;

import com.lanlarex.supporter.Constants;

import java.io.File;
import java.util.Base64;
import java.util.Date;

import org.json.JSONObject;

public class JniorsSavedStates extends JsonConfigFile {

    private static final File JNIORS_SAVED_STATES_JSON_FILE = new File(Constants.CONFIG_DIRECTORY + "JniorsSavedStates.json");
    private static final JniorsSavedStates INSTANCE = new JniorsSavedStates();

    public static JniorsSavedStates getInstance() {
        return INSTANCE;
    }

    private JniorsSavedStates() {
        super(JNIORS_SAVED_STATES_JSON_FILE);
    }

    /**
     * A missing "Jniors" container is created and saved immediately; its only caller already holds
     * the INSTANCE lock.
     */
    private JSONObject getJniorsJsonObject() {
        if (!_configJson.has("Jniors")) {
            _configJson.put("Jniors", new JSONObject());
            changed();
        }

        return _configJson.getJSONObject("Jniors");
    }

    private JSONObject getJsonForJnior(int serialNumber) {
        synchronized (INSTANCE) {
            JSONObject jniorsJson = INSTANCE.getJniorsJsonObject();
            // Serial numbers become decimal string keys, so serial 1234 is stored under "1234". An
            // absent key gets an empty object, which is not saved here.
            String serialNumberString = String.valueOf(serialNumber);
            if (!jniorsJson.has(serialNumberString)) {
                jniorsJson.put(serialNumberString, new JSONObject());
            }
            return jniorsJson.getJSONObject(serialNumberString);
        }
    }

    public static void updateUsernamePassword(int serialNumber, String username, String password) {
        synchronized (INSTANCE) {
            INSTANCE.shouldReloadConfig();
            JSONObject jniorJson = INSTANCE.getJsonForJnior(serialNumber);

            jniorJson.put("Username", username);
            // the password is only Base64 encoded, not encrypted
            byte[] passwordBytes = password.getBytes();
            String encodedString = Base64.getEncoder().encodeToString(passwordBytes);
            jniorJson.put("Password", encodedString);

            INSTANCE.changed();
        }
    }

    public static boolean getUsePassiveFtp(int serialNumber) {
        synchronized (INSTANCE) {
            INSTANCE.shouldReloadConfig();
            JSONObject jniorJson = INSTANCE.getJsonForJnior(serialNumber);

            // Passive FTP defaults to true for a device with no stored choice.
            return jniorJson.optBoolean("PassiveFtp", true);
        }
    }

    public static void setUsePassiveFtp(int serialNumber, boolean usePassiveFtp) {
        synchronized (INSTANCE) {

            INSTANCE.shouldReloadConfig();
            JSONObject jniorJson = INSTANCE.getJsonForJnior(serialNumber);

            jniorJson.put("PassiveFtp", usePassiveFtp);

            INSTANCE.changed();
        }
    }

    public static long getLastBackupTimeForJnior(int serialNumber) {
        synchronized (INSTANCE) {
            INSTANCE.shouldReloadConfig();
            JSONObject jniorJson = INSTANCE.getJsonForJnior(serialNumber);

            if (jniorJson.has("LastBackupTime")) {
                return jniorJson.getLong("LastBackupTime");
            }

            // 0 means no backup time has been recorded for this serial number.
            return 0;
        }
    }

    public static void setLastBackupTimeForJnior(int serialNumber, long lastBackupTime) {
        synchronized (INSTANCE) {
            INSTANCE.shouldReloadConfig();
            JSONObject jniorJson = INSTANCE.getJsonForJnior(serialNumber);

            jniorJson.put("LastBackupTime", lastBackupTime);
            // A Date object built from the same milliseconds is stored next to the raw value; the
            // getter reads back only the millisecond value.
            jniorJson.put("LastBackupTimeString", new Date(lastBackupTime));

            INSTANCE.changed();
        }
    }

    public static long getLastSnapshotTime(int serialNumber) {
        synchronized (INSTANCE) {
            INSTANCE.shouldReloadConfig();
            JSONObject jniorJson = INSTANCE.getJsonForJnior(serialNumber);

            long lastSnapshotTime = 0;
            if (jniorJson.has("LastSnapshotTime")) {
                lastSnapshotTime = jniorJson.getLong("LastSnapshotTime");
            }

            return lastSnapshotTime;
        }
    }

    public static void updateSnapshotTime(int serialNumber, long snapshotEndTime) {
        synchronized (INSTANCE) {
            INSTANCE.shouldReloadConfig();

            JSONObject jniorJson = INSTANCE.getJsonForJnior(serialNumber);
            jniorJson.put("LastSnapshotTime", snapshotEndTime);
            jniorJson.put("LastSnapshotTimeString", new Date(snapshotEndTime));

            INSTANCE.changed();
        }
    }
}
