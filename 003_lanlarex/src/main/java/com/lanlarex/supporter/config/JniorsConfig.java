/*
 * Static, file-backed settings for each device, kept under a "Jniors" object and keyed by the
 * serial number as a decimal string: username, Base64-encoded password, passive FTP flag and last
 * snapshot time. Each getter and setter locks on the File constant and calls shouldReloadConfig,
 * which re-reads the file when its modification time has changed. The getter or setter then reads
 * or edits that serial's entry. Setters persist at once through saveConfig, which records the new
 * modification time so the class does not reload its own write. Loading also copies usernames and
 * decoded passwords into the JniorInfo objects held by JniorCollection.
 */
package com.lanlarex.supporter.config;

import com.lanlarex.beacon.JniorCollection;
import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.janoslib.utils.FileUtils;
import com.lanlarex.supporter.SupporterMain;

import java.io.File;
import java.io.IOException;
import java.util.Base64;
import java.util.Iterator;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class JniorsConfig {
    
    /**
     * The directory constant is joined without a separator. The same File object is also the
     * monitor that serializes all access to the static state.
     */
    private static final File JNIORS_CONFIG_JSON_FILE = new File(SupporterMain.CONFIG_DIRECTORY + "JniorsConfig.json");
    private static JSONObject _configJson = new JSONObject();
    
    /**
     * put returns the same JSONObject, so this field is the nested object inside _configJson. Any
     * code that replaces _configJson must reassign this field too, or reads and writes would go to
     * the old tree.
     */
    private static JSONObject _jniorsConfigJson = _configJson.put("Jniors", new JSONObject()).getJSONObject("Jniors");
    /**
     * Starts at 0, so the first access while the file exists triggers a load.
     */
    private static long _lastModifiedTime = 0;
    
    public static void init()
    {
        synchronized(JNIORS_CONFIG_JSON_FILE)
        {
        }
    }

    /**
     * Callers already hold the lock on JNIORS_CONFIG_JSON_FILE. This method reads and writes
     * _lastModifiedTime without taking it.
     */
    private static void shouldReloadConfig() {
        if (JNIORS_CONFIG_JSON_FILE.exists() && _lastModifiedTime != JNIORS_CONFIG_JSON_FILE.lastModified())
        {
            _lastModifiedTime = JNIORS_CONFIG_JSON_FILE.lastModified();
            loadConfig();
        }
    }

    private static void loadConfig() {
        // The lock is reentrant, so taking it again inside a caller's synchronized block does not
        // deadlock.
        synchronized (JNIORS_CONFIG_JSON_FILE) {
            long configLoadStart = System.currentTimeMillis();
            if (JNIORS_CONFIG_JSON_FILE.exists()) {
                try {
                    String _jniorsConfigJsonFileContent = FileUtils.readAllText(JNIORS_CONFIG_JSON_FILE.getPath());
                    _configJson = new JSONObject(_jniorsConfigJsonFileContent);
                    // Adds the key when missing, so getJSONObject on the next line does not throw
                    // for a file that has no "Jniors" object.
                    if (!_configJson.has("Jniors")) {
                        _configJson.put("Jniors", new JSONObject());
                    }
                    _jniorsConfigJson = _configJson.getJSONObject("Jniors");
                    Iterator<String> keys = _jniorsConfigJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Keys are expected to be decimal serial numbers, the form that
                        // Integer.toString produces in the setters.
                        int serialNumber = Integer.parseInt(key);
                        JSONObject jniorJson = _jniorsConfigJson.getJSONObject(key);
                        // keep the stored password out of the log
                        JSONObject loggedJson = new JSONObject(jniorJson.toString());
                        // The copy is made through toString, so remove affects only the logged
                        // object and not the entry that is read below.
                        loggedJson.remove("Password");
                        Logger.getLogger(JniorsConfig.class.getName()).info(loggedJson.toString());
                        JniorInfo jniorInfo = JniorCollection.getJniorInfoBySerialNumber(serialNumber);

                        if (jniorJson.has("Username")) {
                            jniorInfo.UserName = jniorJson.getString("Username");
                        }
                        if (jniorJson.has("Password")) {
                            try {
                            String encodedPassword = jniorJson.getString("Password");
                            // An invalid Base64 string makes decode throw. The catch then leaves
                            // any Password already set on jniorInfo unchanged.
                            byte[] passwordBytes = Base64.getDecoder().decode(encodedPassword);
                            jniorInfo.Password = new String(passwordBytes);
                            } catch (Exception ex) {
                                // ignore passwords that can't be decoded
                            }
                        }
                    }
                } catch (IOException | JSONException ex) {
                    // Entries applied before a failure stay applied to their JniorInfo objects.
                    Logger.getLogger(JniorsConfig.class.getName()).severe(ExceptionUtils.getStackTrace(ex));
                }
            }
            long configLoadElapsed = System.currentTimeMillis() - configLoadStart;
            // The milliseconds are divided by 1000 and logged as seconds; for example, 1234 ms
            // prints as "1.23".
            Logger.getLogger(JniorsConfig.class.getName()).info(String.format("took %.2f to load the jniors config file", (double)configLoadElapsed/1000.0));
        }
    }

    private static void saveConfig() {
        synchronized (JNIORS_CONFIG_JSON_FILE) {
            try {
                // Indents by 2 spaces. getBytes uses the platform default charset.
                String fileContentString = _configJson.toString(2);
                byte[] fileContentBytes = fileContentString.getBytes();
                FileUtils.writeAllBytes(JNIORS_CONFIG_JSON_FILE.getPath(), fileContentBytes);
                _lastModifiedTime = JNIORS_CONFIG_JSON_FILE.lastModified();
            } catch (IOException ex) {
                Logger.getLogger(JniorsConfig.class.getName()).severe(ExceptionUtils.getStackTrace(ex));
            }
        }
    }

    /**
     * Returns a detached empty object for an unknown serial, so getters fall back to their
     * defaults without adding an entry to the file.
     */
    private static JSONObject getJniorJsonObjectForSerialNumber(int serialNumber) {
        String key = Integer.toString(serialNumber);
        if (!_jniorsConfigJson.has(key))
        {
            return new JSONObject();
        }
        return _jniorsConfigJson.getJSONObject(key);
    }

    /**
     * Unlike getJniorJsonObjectForSerialNumber, this stores the new empty entry, so that setters'
     * puts reach _configJson and are saved.
     */
    private static JSONObject ensureJniorJsonObjectForSerialNumber(int serialNumber) {
        String key = Integer.toString(serialNumber);
        if (!_jniorsConfigJson.has(key))
        {
            _jniorsConfigJson.put(key, new JSONObject());
        }
        return _jniorsConfigJson.getJSONObject(key);
    }

    public static void updateUsernamePassword(JniorInfo jniorInfo) {
        synchronized (JNIORS_CONFIG_JSON_FILE) {
            shouldReloadConfig();
            JSONObject jniorJson = ensureJniorJsonObjectForSerialNumber(jniorInfo.getSerialNumber());
            jniorJson.put("Username", jniorInfo.UserName);
            // Password must be non-null. It is encoded in the platform charset and then in Base64,
            // the reverse of the decoding in loadConfig; for example, "abc" is stored as "YWJj".
            byte[] passwordBytes = jniorInfo.Password.getBytes();
            String encodedString = Base64.getEncoder().encodeToString(passwordBytes);
            jniorJson.put("Password", encodedString);
            saveConfig();
        }
    }

    public static boolean getUsePassiveFtp(int serialNumber) {
        synchronized (JNIORS_CONFIG_JSON_FILE) {
            shouldReloadConfig();
            JSONObject jniorJson = getJniorJsonObjectForSerialNumber(serialNumber);
            // Yields true when the serial has no entry or no usable "PassiveFtp" value.
            return jniorJson.optBoolean("PassiveFtp", true);
        }
    }

    public static void setUsePassiveFtp(int serialNumber, boolean usePassiveFtp) {
        synchronized (JNIORS_CONFIG_JSON_FILE) {
            shouldReloadConfig();
            JSONObject jniorJson = ensureJniorJsonObjectForSerialNumber(serialNumber);
            jniorJson.put("PassiveFtp", usePassiveFtp);
            saveConfig();
        }
    }
    
    public static long getLastSnapshotTime(int serialNumber) {
        synchronized (JNIORS_CONFIG_JSON_FILE) {
            shouldReloadConfig();
            JSONObject jniorJson = getJniorJsonObjectForSerialNumber(serialNumber);
            // Stays 0 when no snapshot time has been recorded for this serial.
            long lastSnapshotTime = 0;
            if (jniorJson.has("LastSnapshotTime")) {
                lastSnapshotTime = jniorJson.getLong("LastSnapshotTime");
            }
            return lastSnapshotTime;
        }
    }
    
    public static void updateSnapshotTime(int serialNumber, long snapshotEndTime) {
        synchronized (JNIORS_CONFIG_JSON_FILE) {
            shouldReloadConfig();
            JSONObject jniorJson = ensureJniorJsonObjectForSerialNumber(serialNumber);
            jniorJson.put("LastSnapshotTime", snapshotEndTime);
            saveConfig();
        }
    }
}
