/*
 * Checks for a newer release of this application. CheckForUpdates starts a repeating Swing timer,
 * and each check runs on its own thread, fetching the official releases list with the check
 * registered as listener. When the download arrives, releasesDownloadedEvent compares the latest
 * release's version with the local build. For equal versions it also compares the MD5 of the
 * running jar, and it shows a toast when an update exists. The static Timer is shared by all
 * checks: finding an update stops it, as does an error starting a check. A forced check ignores
 * the skipped version and also reports when nothing newer exists.
 */
package com.lanlarex.supporter;

import com.lanlarex.janoslib.net.beacon.JniorVersion;
import com.lanlarex.janoslib.utils.FileUtils;
import com.lanlarex.janoslib.utils.HexUtils;
import com.lanlarex.supporter.config.GeneralConfig;
import com.lanlarex.supporter.jrget.jniordotcom.OfficialReleasesJson;
import com.lanlarex.supporter.jrget.jniordotcom.ReleasesDownloadedEvent;
import com.lanlarex.supporter.jrget.jniordotcom.ReleasesDownloadedEventListener;
import com.lanlarex.supporter.ui.toasts.NewVersionAvailableToast;
import com.lanlarex.supporter.ui.toasts.OptionPaneToast;
import com.lanlarex.supporter.ui.toasts.RunningLatestVersionToast;
import com.lanlarex.supporter.ui.toasts.ToastNotifications;

import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URI;
import java.net.URL;
import java.security.CodeSource;
import java.security.MessageDigest;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Timer;

import org.json.JSONObject;

public class ApplicationUpdater implements Runnable, ReleasesDownloadedEventListener
{
    private static Timer Timer;

    public static void CheckForUpdates() {
        final int fifteenMinutesMillis = 1000 * 60 * 15;
        // Swing timer actions run on the event dispatch thread, so CheckForUpdate moves the
        // network work onto a new thread. Only a failure to start that thread reaches this catch.
        Timer = new Timer(fifteenMinutesMillis, (ActionEvent e) -> {
            try
            {
                ApplicationUpdater.CheckForUpdate(false);
            }
            catch (Exception ex)
            {
                Logger.getGlobal().log(Level.SEVERE, "Error checking for updates");
                // Stopping the shared timer ends the periodic checks until CheckForUpdates is
                // called again.
                Timer.stop();
            }
        });

        // The first check comes 2 seconds after start, then one every 15 minutes (900,000 ms).
        Timer.setInitialDelay(2000);
        Timer.start();
    }

    public static void CheckForUpdate(boolean force)
    {
        new Thread(new ApplicationUpdater(force)).start();
    }

    /**
     * True for a check requested by the user. It bypasses the skipped version and reports when the
     * latest version is already running.
     */
    private final boolean _force;

    private ApplicationUpdater(boolean force)
    {
        _force = force;
    }

    @Override
    public void run()
    {
        try
        {
            OfficialReleasesJson officialReleasesJson = new OfficialReleasesJson();
            officialReleasesJson.addReleaseDownloadListener(this);
            // The outcome arrives through releasesDownloadedEvent, since this instance is
            // registered as listener. Only errors thrown by fetch itself are reported here.
            officialReleasesJson.fetch("jnior-supporter");
        } catch (Exception ex)
        {
            NotificationCollection.addError("Error checking for the latest version of the Supporter", ex);
        }
    }

    @Override
    public void releasesDownloadedEvent(ReleasesDownloadedEvent releasesDownloadedEvent)
    {
        try
        {
            // get executable details
            CodeSource codeSource = getClass().getProtectionDomain().getCodeSource();
            URL codeSourceLocation = codeSource.getLocation();
            URI executableUri = codeSourceLocation.toURI();
            String executingFilePath = new File(executableUri).getPath();

            JSONObject releasesJson = releasesDownloadedEvent.getReleasesJson();
            // No JSON means the download failed, which OfficialReleasesJson has already reported.
            if ( null == releasesJson ) {
                return;
            }
            // Any missing key makes org.json throw, which the final catch reports as an error.
            JSONObject downloadsJson = releasesJson.getJSONObject("downloads");
            JSONObject supporterJson = downloadsJson.getJSONObject("jnior-supporter");
            JSONObject latestVersionJson = supporterJson.getJSONObject("latest_version");
            
            String latestReleaseMd5 = latestVersionJson.getString("md5").toLowerCase();
            String latestReleaseVersion = latestVersionJson.getString("version").toLowerCase();
            
            JniorVersion remoteVersion = JniorVersion.parse(latestReleaseVersion);
                
            //check to see if we've decided that this is the version to skip
            String skipVersion = GeneralConfig.getSkipVersion();
            // An unforced check stays silent for the version stored as skipped in the general
            // config, before any comparison.
            if ( !_force && skipVersion.equals(latestReleaseVersion)) { 
                return;
            }

            // check the versions
            JniorVersion localVersion = JniorVersion.parse(AssemblyInfo.getVersion());

            //check the remote versus the local version
            int versionComparison = remoteVersion.compareTo(localVersion);

            // Only a comparison result of exactly 1 counts as newer, so a lower remote version
            // offers nothing.
            boolean updateAvailable = 1 == versionComparison;

            // when the versions are equal, compare the md5 of the running jar
            // against the md5 of the latest release
            if ( 0 == versionComparison && !updateAvailable && executingFilePath.toLowerCase().endsWith(".jar")) {
                // For equal versions the whole running jar is hashed with MD5 and compared as hex
                // with the release's md5. A jar that differs with an unchanged version still
                // counts as an update. Running from a class directory skips this check.
                byte[] b = FileUtils.readAllBytes(executingFilePath);
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(b);
                byte[] digest = md.digest();
                String executingFileMd5 = HexUtils.bytesToHex(digest).toLowerCase();
                updateAvailable = !latestReleaseMd5.equalsIgnoreCase(executingFileMd5);
            }
                
            if ( updateAvailable ) {
                // The timer stops once an update is found, so periodic checks do not show the
                // toast again.
                Timer.stop();
                NewVersionAvailableToast toast = new NewVersionAvailableToast(localVersion, latestVersionJson);
                ToastNotifications.getInstance().display(toast);
            } else if ( _force ) {
                OptionPaneToast toast = new RunningLatestVersionToast(localVersion);
                ToastNotifications.getInstance().display(toast);
            }

        } 
        catch (Exception ex)
        {
            NotificationCollection.addError("Error checking for new release", ex);
        }
    }
}
