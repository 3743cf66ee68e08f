/*
 * Persists, for each serial number, the last time an announcement was recorded, in a JSON file
 * whose top-level keys are serial numbers written as decimal strings. All state is static and
 * guarded by a lock on the file object. Each public call first reloads the file if its
 * modification time has changed since it was last read or written, then reads or updates the
 * in-memory tree. Setters rewrite the whole file.
 */
package com.lanlarex.supporter;

import com.lanlarex.janoslib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores information about announcements received from INTEG JNIORs
 */
public class JniorAnnouncementStore {

    private static final Logger LOGGER = RollingLog.getLogger("JniorAnnouncement");
    /**
     * Formats the readable copy stored beside each millisecond time. It is only used inside the
     * file lock, which matters because SimpleDateFormat keeps mutable state.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd-yy HH:mm:ss zzz");

    private static final File JNIORS_ANNOUNCEMENT_JSON_FILE = new File(SupporterMain.CONFIG_DIRECTORY + "JniorAnnouncement.json");
    private static JSONObject _storeJson = new JSONObject();

    /**
     * Modification time of the file as of the last load or save; 0 means neither has happened yet.
     */
    private static long _lastModifiedTime = 0;

    /**
     * Loads the file once at startup so the first lookup does not pay the parse cost; nothing is
     * loaded if the file does not exist.
     */
    public static void init() {
        synchronized ( JNIORS_ANNOUNCEMENT_JSON_FILE ) {
            shouldReloadConfig();
        }
    }

    private static void shouldReloadConfig() {
        if ( JNIORS_ANNOUNCEMENT_JSON_FILE.exists() && (_lastModifiedTime != JNIORS_ANNOUNCEMENT_JSON_FILE.lastModified()) ) {        
            // Stored before loading, so a file that fails to parse is not retried until its time
            // changes again.
            _lastModifiedTime = JNIORS_ANNOUNCEMENT_JSON_FILE.lastModified();
            loadConfig();
        }
    }

    private static void loadConfig() {

        // Callers already hold this lock, and Java monitors let the same thread take it again.
        synchronized ( JNIORS_ANNOUNCEMENT_JSON_FILE ) {
            long configLoadStart = System.currentTimeMillis();

            if ( JNIORS_ANNOUNCEMENT_JSON_FILE.exists() ) {
                try {
                    // On a read or parse failure the old tree is kept and only a log entry is
                    // written.
                    _storeJson = new JSONObject(FileUtils.readAllText(JNIORS_ANNOUNCEMENT_JSON_FILE.getPath()));
                } catch (IOException | JSONException ex) {
                    LOGGER.log( Level.SEVERE, null, ex );
                }
            }

            long configLoadElapsed = System.currentTimeMillis() - configLoadStart;
            LOGGER.info(String.format("took %.2f to load the jniors config file", (double)configLoadElapsed/1000.0 ));
        }
    }

    private static void saveConfig() {
        synchronized ( JNIORS_ANNOUNCEMENT_JSON_FILE ) {
            long startTime = System.currentTimeMillis();
            try {
                String fileContentString = _storeJson.toString(2);
                byte[] fileContentBytes = fileContentString.getBytes();
                FileUtils.writeAllBytes(JNIORS_ANNOUNCEMENT_JSON_FILE.getPath(), fileContentBytes);
                // Keeping the time of this write avoids reloading the file that was just saved.
                _lastModifiedTime = JNIORS_ANNOUNCEMENT_JSON_FILE.lastModified();
            } catch (IOException ex) {
                LOGGER.log( Level.SEVERE, null, ex );
            }
            long elapsedMillis = System.currentTimeMillis() - startTime;
            System.out.println("elapsedMillis = " + elapsedMillis);
        }
    }

    /**
     * Creates an empty entry on first use, so even getLastAnnounceTime adds the serial number's
     * key to the in-memory tree. That key reaches disk only at the next save.
     */
    private static JSONObject ensureJniorJsonObjectForSerialNumber(int serialNumber) {
        String key = Integer.toString(serialNumber);
        if ( !_storeJson.has(key) ) {
            _storeJson.put(key, new JSONObject());
        }
        return _storeJson.getJSONObject(key);
    }

    public static long getLastAnnounceTime(int serialNumber) {
        long l;
        synchronized ( JNIORS_ANNOUNCEMENT_JSON_FILE ) {
            shouldReloadConfig();

            JSONObject jniorJson = ensureJniorJsonObjectForSerialNumber(serialNumber);
            // Returns 0 for a serial number with no stored time.
            long lastAnnounceTime = 0;
            if ( jniorJson.has("LastAnnounceTime") ) {
                lastAnnounceTime = jniorJson.getLong("LastAnnounceTime");
            }
            l = lastAnnounceTime;
        }
        return l;
    }

    public static void setLastAnnounceTime(int serialNumber, long lastAnnounceTime) {
        synchronized ( JNIORS_ANNOUNCEMENT_JSON_FILE ) {
            shouldReloadConfig();
            JSONObject jniorJson = ensureJniorJsonObjectForSerialNumber(serialNumber);
            jniorJson.put("LastAnnounceTime", lastAnnounceTime);
            // The string copy is for people reading the file; getLastAnnounceTime reads only the
            // numeric field.
            jniorJson.put("LastAnnounceTimeString", DATE_FORMAT.format(lastAnnounceTime));
            saveConfig();
        }
    }
}
