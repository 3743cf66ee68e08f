/*
 * Keeps the backup settings as one JSON object held in memory and written to
 * BackupServicesConfig.json in the config directory. The object holds "Enabled",
 * "BackupIntervalInHours", a "Jniors" object keyed by serial number with each unit's last backup
 * time, and an "Excludes" object with "IpAddresses" and "Hostnames" arrays. init() must run first,
 * because the Jniors and Excludes fields start null and the getters use them directly. Public
 * access is static and synchronized on the single instance. Every setter rewrites the whole file,
 * and defaults filled in by getters are saved then.
 */
package com.lanlarex.supporter.backup;

import com.lanlarex.janoslib.utils.FileUtils;
import com.lanlarex.supporter.SupporterMain;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupServicesConfig
{
    private static final File BACKUP_SERVICES_CONFIG_JSON_FILE = new File(SupporterMain.CONFIG_DIRECTORY + "BackupServicesConfig.json");
    private static final BackupServicesConfig INSTANCE = new BackupServicesConfig();

    private JSONObject _backupServicesConfigJson = new JSONObject();
    /**
     * Same object as the root's "Jniors" entry, so changes made through it are part of what
     * saveConfig writes.
     */
    private JSONObject _jniorsJson = null;
    private JSONObject _excludesJson = null;

    private BackupServicesConfig()
    {
    }

    public static void init()
    {
        INSTANCE.loadBackupServicesJson();
    }

    /**
     * A missing file gives an empty config. A parse failure is printed, leaving the earlier
     * config, with empty sections in place of any that were never loaded.
     */
    private void loadBackupServicesJson()
    {
        try
        {
            if (BACKUP_SERVICES_CONFIG_JSON_FILE.exists())
            {
                String backupServicesJsonFileContent = FileUtils.readAllText(BACKUP_SERVICES_CONFIG_JSON_FILE.getPath());
                // If the text fails to parse, the exception skips the has checks below and the
                // catch fills in whatever sections are missing.
                _backupServicesConfigJson = new JSONObject(backupServicesJsonFileContent);
            }
            else
            {
                _backupServicesConfigJson = new JSONObject();
            }


            if (_backupServicesConfigJson.has("Jniors"))
            {
                _jniorsJson = _backupServicesConfigJson.getJSONObject("Jniors");
            }
            else
            {
                // This will get saved to disk the next time we want to update our settings.
                _jniorsJson = new JSONObject();
                _backupServicesConfigJson.put("Jniors", _jniorsJson);
            }

            if (_backupServicesConfigJson.has("Excludes"))
            {
                _excludesJson = _backupServicesConfigJson.getJSONObject("Excludes");
            }
            else
            {
                // This will get saved to disk the next time we want to update our settings.
                _excludesJson = new JSONObject();
                _backupServicesConfigJson.put("Excludes", _excludesJson);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            if (_jniorsJson == null)
            {
                _jniorsJson = new JSONObject();
                _backupServicesConfigJson.put("Jniors", _jniorsJson);
            }
            if (_excludesJson == null)
            {
                _excludesJson = new JSONObject();
                _backupServicesConfigJson.put("Excludes", _excludesJson);
            }
        }
    }

    private void saveConfig()
    {
        try
        {
            // Indented by 2 spaces. The whole file is replaced, and a failed write is only
            // printed, leaving the memory copy newer than the disk.
            String backupServicesJsonFileContent = _backupServicesConfigJson.toString(2);
            FileUtils.writeAllBytes(BACKUP_SERVICES_CONFIG_JSON_FILE.getPath(), backupServicesJsonFileContent.getBytes());
        }
        catch (IOException | JSONException ex)
        {
            ex.printStackTrace();
        }
    }

    public static boolean isEnabled()
    {
        synchronized (INSTANCE)
        {
            boolean enabled = false;
            // A missing key reads as disabled.
            if (INSTANCE._backupServicesConfigJson.has("Enabled"))
            {
                enabled = INSTANCE._backupServicesConfigJson.getBoolean("Enabled");
            }
            return enabled;
        }
    }

    public static void setEnabled(boolean isEnabled)
    {
        synchronized (INSTANCE)
        {
            INSTANCE._backupServicesConfigJson.put("Enabled", isEnabled);
            INSTANCE.saveConfig();
        }
    }

    public static double getBackupIntervalInHours()
    {
        synchronized (INSTANCE)
        {
            if (!INSTANCE._backupServicesConfigJson.has("BackupIntervalInHours"))
            {
                // The default of 12 hours exists only in memory until some other setter saves the
                // file. A double allows fractions, so 0.5 gives a 1,800,000 ms interval.
                INSTANCE._backupServicesConfigJson.put("BackupIntervalInHours", 12);
            }
            return INSTANCE._backupServicesConfigJson.getDouble("BackupIntervalInHours");
        }
    }

    private JSONObject getJsonForJnior(int serialNumber)
    {
        JSONObject jniorJson = null;

        String serialNumberString = String.valueOf(serialNumber);
        if (_jniorsJson.has(serialNumberString))
        {
            jniorJson = _jniorsJson.getJSONObject(serialNumberString);
        }
        else
        {
            // A unit with no entry gets a detached object, so reading its time does not add it to
            // the config; only setLastBackupTimeForJnior stores it.
            jniorJson = new JSONObject();
        }

        return jniorJson;
    }

    public static long getLastBackupTimeForJnior(int serialNumber)
    {
        synchronized (INSTANCE)
        {
            JSONObject jniorJson = INSTANCE.getJsonForJnior(serialNumber);
            if (jniorJson.has("LastBackupTime"))
            {
                return jniorJson.getLong("LastBackupTime");
            }
            else
            {
                // Jnior was never backed up
                return 0;
            }
        }
    }

    public static void setLastBackupTimeForJnior(int serialNumber, long lastBackupTime)
    {
        synchronized (INSTANCE)
        {
            JSONObject jniorJson = INSTANCE.getJsonForJnior(serialNumber);
            jniorJson.put("LastBackupTime", lastBackupTime);
            // Stores a readable form of the same time next to the millisecond value. Only
            // "LastBackupTime" is read back.
            jniorJson.put("LastBackupTimeString", new Date(lastBackupTime));

            String serialNumberString = String.valueOf(serialNumber);
            // Needed for a unit seen for the first time, whose object came detached from
            // getJsonForJnior.
            INSTANCE._jniorsJson.put(serialNumberString, jniorJson);

            // Save the updated config to disk.
            INSTANCE.saveConfig();
        }
    }

    public static String[] getExcludesIpAddressArray()
    {
        synchronized (INSTANCE)
        {
            if (!INSTANCE._excludesJson.has("IpAddresses"))
            {
                // The empty array is saved at once, so the file gains the key on first read, ready
                // to be edited.
                INSTANCE._excludesJson.put("IpAddresses", new JSONArray());
                INSTANCE.saveConfig();
            }

            JSONArray jsonArray = INSTANCE._excludesJson.getJSONArray("IpAddresses");
            String[] stringArray = new String[jsonArray.length()];
            for (int i = 0; i < stringArray.length; i++)
            {
                // getString throws if an entry is not a string. The caller's thread would end, so
                // the unit would not be added.
                stringArray[i] = jsonArray.getString(i);
            }
            return stringArray;
        }
    }

    public static void addExcludeIpAddress(String ipAddress)
    {

    }

    public static String[] getExcludesHostnameArray()
    {
        synchronized (INSTANCE)
        {
            if (!INSTANCE._excludesJson.has("Hostnames"))
            {
                INSTANCE._excludesJson.put("Hostnames", new JSONArray());
                INSTANCE.saveConfig();
            }

            JSONArray jsonArray = INSTANCE._excludesJson.getJSONArray("Hostnames");
            String[] stringArray = new String[jsonArray.length()];
            for (int i = 0; i < stringArray.length; i++)
            {
                stringArray[i] = jsonArray.getString(i);
            }
            return stringArray;
        }
    }
}
