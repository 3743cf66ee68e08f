/*
 * Downloads the release listing into a temp file, parses it as JSON and hands it to registered
 * listeners in a ReleasesDownloadedEvent. Without an app-name filter, fetch also stores the third
 * entry of the core-janos-update-project version list as the static OLDEST_OS_VERSION, flagged as
 * series 4. Any failure in downloading, parsing or finding keys ends in the catch block and
 * becomes an error notification, not an exception to the caller.
 */
package com.lanlarex.supporter.jrget.jniordotcom;

import com.lanlarex.janoslib.net.beacon.JniorVersion;
import com.lanlarex.janoslib.utils.FileUtils;
import com.lanlarex.janoslib.utils.PathUtils;
import com.lanlarex.supporter.Constants;
import com.lanlarex.supporter.NotificationCollection;
import com.lanlarex.supporter.jrget.HttpFile;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfficialReleasesJson
{
   /**
    * Shared by all instances, and null until an unfiltered fetch succeeds.
    */
   public static JniorVersion OLDEST_OS_VERSION = null;
   private final static String RELEASES_URL = "https://releases.example/downloads";

   private final com.lanlarex.supporter.jrget.jniordotcom.ReleasesDownloadedEventNotifier _releasesDownloadedEventNotifier = new ReleasesDownloadedEventNotifier();
   private JSONObject ReleasesJson;
   private HashMap<String, JSONObject> Md5Map;

   public OfficialReleasesJson()
   {
      ReleasesJson = null;
      Md5Map = new HashMap<>();
   }

   public void addReleaseDownloadListener(ReleasesDownloadedEventListener listener)
   {
      _releasesDownloadedEventNotifier.add(listener);
   }

   public void fetch()
   {
      fetch(null);
   }

   public void fetch(String appNamesString)
   {
      try
      {
         String tempReleasesFilenameString = PathUtils.combine(Constants.TEMP_DIRECTORY, "releases.json");

         String releasesUrl = RELEASES_URL;
         if (null != appNamesString)
         {
            // A null filter fetches the full listing, and only that case updates
            // OLDEST_OS_VERSION.
            releasesUrl = String.format("%s/?appname=%s", RELEASES_URL, appNamesString);
         }
         HttpFile httpFile = new HttpFile(releasesUrl);
         if (httpFile.download(tempReleasesFilenameString))
         {
            String tempReleasesFilenameContent = FileUtils.readAllText(tempReleasesFilenameString);
            JSONObject releasesJson = new JSONObject(tempReleasesFilenameContent);

            // Listeners are notified before OLDEST_OS_VERSION is updated, so during the event they
            // see its previous value.
            _releasesDownloadedEventNotifier.fireReleasesDownloadedEvent(new ReleasesDownloadedEvent(this, releasesJson));


            if (null == appNamesString)
            {
               JSONObject downloads = releasesJson.getJSONObject("downloads");
               JSONObject coreJanosUpdateProject = downloads.getJSONObject("core-janos-update-project");
               JSONArray coreJanosVersions = coreJanosUpdateProject.getJSONArray("versions");
               // Index 2 is the third entry in array order. A list shorter than three throws
               // JSONException, which is caught below like any other failure.
               JSONObject thirdVersion = coreJanosVersions.getJSONObject(2);
               String oldestVersionString = thirdVersion.getString("version");
               OLDEST_OS_VERSION = JniorVersion.parse(oldestVersionString);
               OLDEST_OS_VERSION.setSeries4();
            }

         } else
         {
            // Listeners get an event without JSON, so they can show the failure.
            _releasesDownloadedEventNotifier.fireReleasesDownloadedEvent(new ReleasesDownloadedEvent(this, null));
            // Jumps to the catch block so the failed download is also reported as a notification.
            throw new RuntimeException();
         }

      } catch (Exception ex)
      {
         String message = String.format("Unable to get the package listing.  Please make sure you have a valid connection to the Internet.");
         NotificationCollection.addError(message, ex);
      }
   }

   public HashMap<String, JSONObject> getMd5Map()
   {
      return Md5Map;
   }

}
