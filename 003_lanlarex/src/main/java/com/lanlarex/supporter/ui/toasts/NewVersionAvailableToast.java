/*
 * Offers an update that is described by a JSON object with version, date, url and timestamp. The
 * constructor shows the local version next to the latest version and its release date, and each of
 * the three buttons hides the toast first. Update Now extracts a bundled updater jar to the temp
 * directory, starts it with java -jar, and then exits this JVM. Maybe Later only hides the toast,
 * and Skip this Version records the version in GeneralConfig.
 */
package com.lanlarex.supporter.ui.toasts;

import com.lanlarex.janoslib.net.beacon.JniorVersion;
import com.lanlarex.janoslib.utils.PathUtils;
import com.lanlarex.janoslib.utils.ResourceUtils;
import com.lanlarex.supporter.Constants;
import com.lanlarex.supporter.NotificationCollection;
import com.lanlarex.supporter.config.GeneralConfig;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.security.CodeSource;
import java.util.Map;

import javax.swing.JButton;

import org.json.JSONObject;

public class NewVersionAvailableToast extends OptionPaneToast {
  private final JSONObject _latestVersionJson;

  public NewVersionAvailableToast(JniorVersion localVersion, JSONObject latestVersionJson) {
    _latestVersionJson = latestVersionJson;

    try {
      // The version is lowercased here and again at Skip this Version, so the displayed and stored
      // forms match.
      String latestReleaseVersion = latestVersionJson.getString("version").toLowerCase();
      String latestReleaseDate = latestVersionJson.getString("date").toLowerCase();

      super.setMessage(String.format(
        "Update Available!\n\n" +
        "Currently running version: %s\n" +
        "New version: %s, Released on %s\n\n" +
        "Do you want to download and launch the new version?",
        localVersion.toString(),
        latestReleaseVersion,
        latestReleaseDate
      ));
      super.setMessageType(INFORMATION_MESSAGE);
      super.setOptionType(YES_NO_OPTION);
      super.setOpaque(false);

      // If "version" or "date" cannot be read, the exception is dropped and neither the message
      // nor the buttons are set.
      addButtons();
    } catch(Exception e) { }
  }

  private void addButtons() {
    JButton updateNowButton = new JButton("Update Now");
    updateNowButton.addActionListener((e) -> {
      ToastNotifications.getInstance().hide(this);
      try {
        // The code source location is the jar or class directory this class was loaded from, and
        // it becomes the last updater argument.
        CodeSource codeSource = getClass().getProtectionDomain().getCodeSource();
        URL codeSourceLocation = codeSource.getLocation();
        URI executableUri = codeSourceLocation.toURI();
        String executingFilePath = new File(executableUri).getPath();

        String latestReleaseUrl = _latestVersionJson.getString("url");
        long latestReleaseTimestamp = _latestVersionJson.getLong("timestamp");

        File tempUpdaterApplication = new File(PathUtils.combine(Constants.TEMP_DIRECTORY, "JalvaVik.jar"));
        ResourceUtils.extractResource("/resources/JalvaVik.jar", tempUpdaterApplication);

        // The updater receives, in order, the release url, the release timestamp and the path of
        // the running program.
        String[] cmdArray = { "java", "-jar", tempUpdaterApplication.getPath(), latestReleaseUrl, String.valueOf(latestReleaseTimestamp), executingFilePath};
        String commandString = String.join(", ", cmdArray);
        
        ProcessBuilder processBuilder = new ProcessBuilder(commandString);        
        // The child process shares this process's standard input, output and error.
        processBuilder.inheritIO();
        Map<String, String> environment = processBuilder.environment();      
        // Points the child's JAVA_HOME at the running JVM's java.home.
        environment.put("JAVA_HOME", System.getProperty("java.home"));
        processBuilder.command(cmdArray).start();  

        Thread.sleep(100);
        System.exit(0);
      } catch(Exception ex) {
        // A failure at any step before the exit is reported, and the app keeps running with the
        // toast already hidden.
        NotificationCollection.addError("Error launching for new release", ex);
      }
    });

    JButton maybeLaterButton = new JButton("Maybe Later");
    maybeLaterButton.addActionListener((e) -> {
      ToastNotifications.getInstance().hide(this);
    });

    JButton skipThisVersionButton = new JButton("Skip this Version");
    skipThisVersionButton.addActionListener((e) -> {
      ToastNotifications.getInstance().hide(this);

      String latestReleaseVersion = _latestVersionJson.getString("version").toLowerCase();
      GeneralConfig.skipVersion(latestReleaseVersion);
    });

    super.setOptions(new JButton[] { updateNowButton, maybeLaterButton, skipThisVersionButton });
  }
}
