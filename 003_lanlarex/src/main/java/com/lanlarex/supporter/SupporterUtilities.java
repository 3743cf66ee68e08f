/*
 * Static helpers for the desktop app that play a bundled sound, install a system tray icon and
 * report errors. playSound copies a resource to a temp file and plays it as an audio clip.
 * initTrayIcon keeps the icon it creates in a shared static field. The showError overloads write
 * to the output tab's text pane and the global logger, then hand off to the two-string overload,
 * which shows a modal dialog.
 */
package com.lanlarex.supporter;

import com.lanlarex.janoslib.utils.ExceptionUtils;
import com.lanlarex.janoslib.utils.ResourceUtils;
import com.lanlarex.supporter.ui.OutputTab;
import com.lanlarex.supporter.ui.TextPaneLog;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.io.File;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class SupporterUtilities
{

  /**
   * Set only by initTrayIcon; stays null when the tray is unsupported or setup throws.
   */
  private static TrayIcon TRAY_ICON;

  public static void playSound(String soundFileName) {
    try {
      // The millisecond prefix gives each play its own file, so playing the same sound twice never
      // rewrites a file that may still be in use.
      String tempFilePath = String.format("%s/%d_%s", SupporterMain.getTempDirectory(), System.currentTimeMillis(), soundFileName);
      File tempAudioFile = new File(tempFilePath);
      ResourceUtils.extractResource("/resources/" + soundFileName, tempAudioFile);
      AudioInputStream stream = AudioSystem.getAudioInputStream(tempAudioFile);
      try {
        AudioFormat format = stream.getFormat();
        DataLine.Info info = new DataLine.Info(Clip.class, format);
        Clip clip = (Clip)AudioSystem.getLine(info);
        clip.open(stream);
        // Playback runs asynchronously, so the line is closed here once it stops rather than after
        // start returns.
        clip.addLineListener(new LineListener() {
          @Override
          public void update(LineEvent event) {
            if(event.getType() == LineEvent.Type.STOP) {
              event.getLine().close();
            }
          }
        });
        clip.start();
      }
      finally {
        // Clip.open has already loaded the audio data, so the stream can close while the clip
        // keeps playing.
        stream.close();
      }
    }
    catch(Exception ex) {
      // Any failure is only logged, so callers never see an exception from playback.
      Logger.getGlobal().severe(String.format("error playing '%s' sound: %s", soundFileName, ex.getMessage()));
    }
  }

  public static void initTrayIcon() {
    if(SystemTray.isSupported()) {
      try {
        SystemTray tray = SystemTray.getSystemTray();

        URL iconURL = SupporterMain.getInstance().getClass().getResource("/resources/integ.png");
        ImageIcon icon = new ImageIcon(iconURL);

        TRAY_ICON = new TrayIcon(icon.getImage(), "JNIOR Supporter");
        TRAY_ICON.setImageAutoSize(true);
        tray.add(TRAY_ICON);
      }
      catch(Exception ex) {
        Logger.getGlobal().severe(ExceptionUtils.getStackTrace(ex));
      }
    }
  }

  public static void displayMessage(final String caption, final String text, final TrayIcon.MessageType messageType) {
  }

  public static void showError(String message) {
    final TextPaneLog textPaneLog = new TextPaneLog(OutputTab.getInstance().getTextPane());
    textPaneLog.publish(new LogRecord(Level.SEVERE, message));
    Logger.getGlobal().severe(message);
    // Hands off to the dialog overload with the fixed title "Error!".
    showError(message, "Error!");
  }

  public static void showError(String message, Exception exception) {
    String stackTrace = ExceptionUtils.getStackTrace(exception);
    String logMessage = String.format("%s\nStack Trace: %s", message, stackTrace);
    final TextPaneLog textPaneLog = new TextPaneLog(OutputTab.getInstance().getTextPane());
    textPaneLog.publish(new LogRecord(Level.SEVERE, logMessage));
    Logger.getGlobal().severe(logMessage);
    // The dialog body holds the exception's message and trace, while the caller's message becomes
    // the dialog title.
    String errorMessage = "Message: " + exception.getMessage() + "\nStack Trace: " + stackTrace;
    showError(errorMessage, message);
  }

  public static void showError(String errorMessage, String title) {
    JOptionPane.showMessageDialog(null, errorMessage, title, JOptionPane.ERROR_MESSAGE);
  }

}
