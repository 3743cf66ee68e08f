/*
 * Persists per-serial-number settings (username, Base64-encoded password, passive FTP flag and
 * last snapshot time) under a "Jniors" object in a JSON file. All state is static and guarded by a
 * lock on the file object. Each public method first calls shouldReloadConfig, which reloads only
 * when the file's modification time has changed. Loading also copies each stored username and
 * decoded password into the matching JniorInfo from JniorCollection. Reads use a detached empty
 * object for unknown serial numbers, while writes create the entry and rewrite the whole file.
 */
package com.lanlarex.supporter;

import com.lanlarex.beacon.JniorCollection;
import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.janoslib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Base64;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class JniorsConfig {
    private static final Logger LOGGER = RollingLog.getLogger("JniorsConfig");

    private static final File JNIORS_CONFIG_JSON_FILE = new File(SupporterMain.CONFIG_DIRECTORY + "JniorsConfig.json");
    private static JSONObject _configJson = new JSONObject();
    /**
     * Starts as an empty "Jniors" section already linked into the root, so a save before any load
     * still writes the expected shape.
     */
    private static JSONObject _jniorsConfigJson = _configJson.put("Jniors", new JSONObject()).getJSONObject("Jniors");

    /**
     * Modification time seen at the last load or save; 0 until then.
     */
    private static long _lastModifiedTime = 0;

    public static void init() {
        synchronized ( JNIORS_CONFIG_JSON_FILE ) {
            shouldReloadConfig();
        }
    }

    private static void shouldReloadConfig() {
        if ( JNIORS_CONFIG_JSON_FILE.exists() && (_lastModifiedTime != JNIORS_CONFIG_JSON_FILE.lastModified()) ) {        
            // Recorded before loading, so an unreadable file is not re-parsed until it changes
            // again.
            _lastModifiedTime = JNIORS_CONFIG_JSON_FILE.lastModified();
            loadConfig();
        }
    }

    private static void loadConfig() {

        // Re-entrant: every caller already holds this lock.
        synchronized ( JNIORS_CONFIG_JSON_FILE ) {
            long configLoadStart = System.currentTimeMillis();

            if ( JNIORS_CONFIG_JSON_FILE.exists() ) {
                try {
                    String _jniorsConfigJsonFileContent = FileUtils.readAllText(JNIORS_CONFIG_JSON_FILE.getPath());
                    // The root is replaced before the section check, so a file without "Jniors"
                    // gets an empty section added in memory.
                    _configJson = new JSONObject(_jniorsConfigJsonFileContent);

                    if ( !_configJson.has("Jniors") ) {
                        _configJson.put("Jniors", new JSONObject());
                    }
                    // Must be re-fetched after the root is replaced, or reads and writes would go
                    // to the old tree.
                    _jniorsConfigJson = _configJson.getJSONObject("Jniors");

                    // Iterates over the live key set; nothing is added to or removed from
                    // _jniorsConfigJson inside this loop.
                    Iterator<String> keys = _jniorsConfigJson.keys();
                    while( keys.hasNext() ) {
                        String key = keys.next();
                        // A key that is not a number throws NumberFormatException out of
                        // loadConfig, since only IOException and JSONException are caught.
                        int serialNumber = Integer.parseInt(key);
                        JSONObject jniorJson = _jniorsConfigJson.getJSONObject(key);

                        // log the entry without its password
                        JSONObject loggedJson = new JSONObject(jniorJson.toString());
                        // The removal acts on a copy made through toString, so jniorJson, and with
                        // it the saved file, keeps its password.
                        loggedJson.remove("Password");
                        LOGGER.info(loggedJson.toString());

                        // The stored settings are applied to the record that JniorCollection
                        // returns for this serial number.
                        JniorInfo jniorInfo = JniorCollection.getJniorInfoBySerialNumber(serialNumber);
                        if ( jniorJson.has("Username") ) {
                            jniorInfo.UserName = jniorJson.getString("Username");
                        }
                        if ( jniorJson.has("Password") ) {
                            try {
                                String encodedPassword = jniorJson.getString("Password");
                                // The stored value is Base64 of the password's bytes in the
                                // platform default charset. A value that is not valid Base64
                                // leaves the record's password unchanged.
                                byte[] passwordBytes = Base64.getDecoder().decode(encodedPassword);
                                jniorInfo.Password = new String(passwordBytes);
                            } catch(Exception ex) {
                                // ignore a password that cannot be decoded
                            }
                        }

                    }

                } catch (IOException | JSONException ex) {
                    LOGGER.log( Level.SEVERE, null, ex );
                }
            }

            long configLoadElapsed = System.currentTimeMillis() - configLoadStart;
            LOGGER.info(String.format("took %.2f to load the jniors config file", (double)configLoadElapsed/1000.0 ));
        }
    }

    private static void saveConfig() {
        synchronized ( JNIORS_CONFIG_JSON_FILE ) {
            try {
                String fileContentString = _configJson.toString(2);
                byte[] fileContentBytes = fileContentString.getBytes();
                FileUtils.writeAllBytes(JNIORS_CONFIG_JSON_FILE.getPath(), fileContentBytes);
                // Recording the time of this write stops the next access from reloading the file
                // just saved.
                _lastModifiedTime = JNIORS_CONFIG_JSON_FILE.lastModified();
            } catch (IOException ex) {
                LOGGER.log( Level.SEVERE, null, ex );
            }
        }
    }

    /**
     * Returns a fresh empty object for an unknown serial number without adding it, so reads never
     * grow the file and fall back to their defaults.
     */
    private static JSONObject getJniorJsonObjectForSerialNumber(int serialNumber) {
        String key = Integer.toString(serialNumber);
        if ( !_jniorsConfigJson.has(key) ) {
            return new JSONObject();
        }
        return _jniorsConfigJson.getJSONObject(key);
    }

    /**
     * Unlike the getter, this inserts the entry, so later puts land in the tree that gets saved.
     */
    private static JSONObject ensureJniorJsonObjectForSerialNumber(int serialNumber) {
        String key = Integer.toString(serialNumber);
        if ( !_jniorsConfigJson.has(key) ) {
            _jniorsConfigJson.put(key, new JSONObject());
        }
        return _jniorsConfigJson.getJSONObject(key);
    }

    public static void updateUsernamePassword(JniorInfo jniorInfo) {
        synchronized ( JNIORS_CONFIG_JSON_FILE ) {
            shouldReloadConfig();
            JSONObject jniorJson = ensureJniorJsonObjectForSerialNumber(jniorInfo.SerialNumber);
            jniorJson.put("Username", jniorInfo.UserName);
            // Encodes with the platform default charset, matching the decode in loadConfig; for
            // example, "abc" is stored as "YWJj".
            byte[] passwordBytes = jniorInfo.Password.getBytes();
            String encodedString = Base64.getEncoder().encodeToString(passwordBytes);
            jniorJson.put("Password", encodedString);
            saveConfig();
        }
    }

    public static boolean getUsePassiveFtp(int serialNumber) {
        boolean userPassiveFtp;
        synchronized ( JNIORS_CONFIG_JSON_FILE ) {
            shouldReloadConfig();
            JSONObject jniorJson = getJniorJsonObjectForSerialNumber(serialNumber);
            // Passive FTP defaults to true when the serial number has no entry or no flag.
            userPassiveFtp = jniorJson.optBoolean("PassiveFtp", true);
        }
        return userPassiveFtp;
    }

    public static void setUsePassiveFtp(int serialNumber, boolean usePassiveFtp) {
        synchronized ( JNIORS_CONFIG_JSON_FILE ) {
            shouldReloadConfig();
            JSONObject jniorJson = ensureJniorJsonObjectForSerialNumber(serialNumber);
            jniorJson.put("PassiveFtp", usePassiveFtp);
            saveConfig();
        }
    }

    public static long getLastSnapshotTime(int serialNumber) {
        long l;
        synchronized ( JNIORS_CONFIG_JSON_FILE ) {
            shouldReloadConfig();
            JSONObject jniorJson = getJniorJsonObjectForSerialNumber(serialNumber);
            // A result of 0 means no snapshot time has been stored for this serial number.
            long lastSnapshotTime = 0;
            if ( jniorJson.has("LastSnapshotTime") ) {
                lastSnapshotTime = jniorJson.getLong("LastSnapshotTime");
            }
            l = lastSnapshotTime;
        }
        return l;
    }

    public static void updateSnapshotTime(int serialNumber, long snapshotEndTime) {
        synchronized ( JNIORS_CONFIG_JSON_FILE ) {
            shouldReloadConfig();
            JSONObject jniorJson = ensureJniorJsonObjectForSerialNumber(serialNumber);
            // Replaces any earlier value with the given millisecond time, which
            // getLastSnapshotTime later reads back.
            jniorJson.put("LastSnapshotTime", snapshotEndTime);
            saveConfig();
        }
    }
}
