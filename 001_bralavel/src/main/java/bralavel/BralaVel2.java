/*
 * Entry point of a launcher that logs the VM details, works out the running JVM's major version
 * and, when it is at least EXPECTED_VERSION, hands off to LaunchSupporter.execute with the folder
 * holding this jar. If the version is too low or that launch throws, it walks the "\Program
 * Files\Java" tree for javaw.exe, asks the java.exe beside each one for its version, and starts
 * the embedded jar with the first JVM new enough. When none qualifies, it shows an HTML error
 * dialog whose link opens in the desktop browser.
 */
package bralavel;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;

public class BralaVel2 {
    private static final int EXPECTED_VERSION = 11;
    private static final Logger LOGGER = AppLogger.getLogger("LaunchSupporter");

    /**
     * Converting through a URI decodes escapes such as %20 in the path; the fallback returns the
     * URL's path text undecoded.
     */
    private static String jarFilePath() {
        try {
            return new File(BralaVel2.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        } catch (Exception e) {
            return BralaVel2.class.getProtectionDomain().getCodeSource().getLocation().getFile();
        }
    }

    public static void main(String[] args) {
       LOGGER.info("start jnior supporter launcher");
       String vmInfoString = String.format("%s %s %s", 
               System.getProperty("java.vm.name"), 
               System.getProperty("java.vm.vendor"), 
               System.getProperty("java.version") );
       
       LOGGER.info(vmInfoString);
       String currentJarFilePath = jarFilePath();
       LOGGER.info("currentJarFilePath = " + currentJarFilePath);
       File currentJarFile = new File(currentJarFilePath);
       final String javaVersion = System.getProperty("java.version");
       final String []versionElements = javaVersion.split("\\.");
       // "17.0.2" gives 17 and "11" gives 11; the old scheme "1.8.0_292" first gives 1, which the
       // next check turns into 8.
       int jvm_version = Integer.parseInt(versionElements[0]);
       if( 1 == jvm_version ) {
           // assume 1.X
           jvm_version = Integer.parseInt(versionElements[1]);
       }
      try {

         // Thrown so a too-old JVM takes the same fallback path as a failed launch; its message is
         // later shown in the dialog.
         if (EXPECTED_VERSION > jvm_version) {
            throw new Exception(String.format("JNIOR Supporter Requires JVM version %d or higher", EXPECTED_VERSION));
         }
         
         LaunchSupporter.execute(currentJarFile.getParentFile());
      } catch (Exception ex) {
         Logger.getLogger(LaunchSupporter.class.getName()).log(Level.SEVERE, "error", ex);
         
         // search the installed JVMs for one that is new enough
         File javaFolder = new File("\\Program Files\\Java");
         ArrayList<File> folders = new ArrayList<>();
         folders.add(javaFolder);
         ArrayList<File> foundFiles = new ArrayList<>();
         // Breadth-first walk using the list as a queue; listFiles returns null for a missing or
         // unreadable folder, which is skipped.
         while(!folders.isEmpty()) {
             File folder = folders.remove(0);
             File[] files = folder.listFiles();
             if( null == files ) continue;
             for(File file : files) {
                 if( file.isDirectory() ) folders.add(file);
                 else {
                     if( file.getName().equals("javaw.exe")) {
                         foundFiles.add(file);
                     }
                 }
             }
        }
        String jvmCommand = null;
        for(File jvmFile : foundFiles) {
            try {
                System.out.println(jvmFile);
                LOGGER.info("jvmFile: " + jvmFile.getPath());
                File parentDirectory = jvmFile.getParentFile();
                // The version is queried through java.exe in the same folder, while the launch
                // itself later uses javaw.exe.
                File javaFile = new File(parentDirectory.getPath() + "\\java.exe" );
                String cmd = "\"" + javaFile.getPath() + "\" -version";
                Process proc = Runtime.getRuntime().exec(cmd);
                // The -version output is written to standard error; the \A delimiter reads the
                // whole stream as one token.
                Scanner s = new Scanner( proc.getErrorStream()).useDelimiter("\\A");
                String output = s.hasNext() ? s.next() : "";
                s.close();
                proc.getInputStream().close();
                proc.getOutputStream().close();
                System.out.println("output = " + output);
                for( String line : output.split("\n")) LOGGER.info(line.trim());
                // Greedy match between the first and last quote on a line: output 'java version
                // "11.0.1"' yields "11.0.1", so major version 11.
                Pattern p = Pattern.compile("\\\"(.*)\\\"");
                Matcher m = p.matcher(output);
                if( !m.find()) continue;
                final String versionString = m.group(1);
                final String[] versionParts = versionString.split("\\.");
                final int majorVersion = Integer.parseInt(versionParts[0]);
                // A legacy install reports "1.8..." and parses as 1, so it is always skipped here.
                if( EXPECTED_VERSION > majorVersion) continue;
                System.out.println("version = " + majorVersion);
                LOGGER.info("version = " + majorVersion);
                Class c = BralaVel2.class;
               File runningJar = new File(currentJarFile.getParentFile(), "JniorSupporter.jar");
               // Without a copy beside the launcher, the embedded jar is extracted to the temp folder, as LaunchSupporter does.
               if (!runningJar.exists()) {
                   runningJar = new File(System.getProperty("java.io.tmpdir"), "JniorSupporter.jar");
                   ResourceUtils.extractResource("/resources/JniorSupporter.jar", runningJar);
               }
               // The break makes the first qualifying JVM win; the rest of the candidates are not
               // tried.
               jvmCommand = "\"" + jvmFile.getPath() + "\" -jar \"" + runningJar.getPath() + "\"";
               break;
            } catch(Exception ex2) {
                // Any failure for one candidate, such as an unparsable version, is logged and the
                // loop moves on.
                Logger.getLogger(BralaVel2.class.getName()).log(Level.SEVERE, null, ex2);
            }
        }
        if( null != jvmCommand ) {
            try {
                System.out.println("found a JVM: " + jvmCommand);
                LOGGER.info("found a JVM: " + jvmCommand);
                // Starts without waiting; main returns whether or not this exec succeeds, so the
                // dialog only appears when no candidate qualified.
                Runtime.getRuntime().exec(jvmCommand);
                return;
            } catch(Exception ex2) {
                Logger.getLogger(BralaVel2.class.getName()).log(Level.SEVERE, null, ex2);
                return;
            }
        }
        // The message comes from the caught exception, either the version error above or the
        // launch failure.
        String message = String.format("<html>Unable to launch the JNIOR Supporter: %s.<br><br>Current JVM: %s<br><br>Please update your installed Java or select a newer JVM if you have more than one installed.<br><br>Here are a list of <a href=\"https://vendor.example/openjdk-options\">JVM options</a></html>.", ex.getMessage(), vmInfoString, EXPECTED_VERSION);
        
        JEditorPane jep = new JEditorPane("text/html", message );
        
        jep.setEditable(false);
        // Makes the pane honour the font set next, matching a JLabel, while the panel background
        // blends it into the dialog.
        jep.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        jep.setFont(new JLabel().getFont());
        jep.setBackground(new JPanel().getBackground());
        // Only clicks (ACTIVATED) are handled; hover enter and exit events are ignored, and a
        // browse failure is rethrown on the event thread.
        jep.addHyperlinkListener( (e) -> {
            if(e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
                try {
                    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                        Desktop.getDesktop().browse(new URI(e.getURL().toString()));
                    }
                    else throw new RuntimeException("Desktop Browser Not Supported");
                }catch( Exception ex2) {
                    throw new RuntimeException("Unable to launch a web broswer and navigate to: " + e.getURL().toString(), ex2);
                }
            }
        });
        // Modal; blocks main until the user dismisses it.
        JOptionPane.showMessageDialog(null, jep, "Unable to launch the JNIOR Supporter", JOptionPane.ERROR_MESSAGE);
      }
    }
    
 
}
