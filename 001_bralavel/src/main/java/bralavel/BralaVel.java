/*
 * Checks that the running JVM is at least version 11 and then starts the supporter through
 * LaunchSupporter.execute. A JVM that is too old and any exception from the launch both land in
 * one catch block. That block shows an error dialog with the JVM name, vendor and version, plus a
 * clickable link that opens in the system browser.
 */
package bralavel;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class BralaVel {
    // Expected JVM version
    private static final int EXPECTED_VERSION = 11;
    
    /** Launches and extracts the JniorSupporter
     * 
     * @param args
     */
    public static void main(String[] args) {
        // test JVM version
        String[] versionElements = System.getProperty("java.version").split("\\.");
        // A major version of 1 marks the legacy numbering, so "1.8.0_292" gives 8 from the second
        // element, while "11.0.2" gives 11 directly.
        int majorVersion = Integer.parseInt(versionElements[0]);
        int jvmVersion;
        if(1 == majorVersion) {
            jvmVersion = Integer.parseInt(versionElements[1]);
        }else{
            jvmVersion = majorVersion;
        }
        try {
            // Throwing here sends a version failure down the same dialog path as a failed launch,
            // and its message becomes the text after "Unable to launch the JNIOR Supporter:".
            if(EXPECTED_VERSION > jvmVersion) {
                throw new Exception(String.format("JNIOR Supporter Requires JVM version %d or higher", EXPECTED_VERSION));
            }
            
            // Launch the Supporter
            LaunchSupporter.execute();
        }catch(Exception ex) {
            // show the error in a swing window
            String vmInfoString = String.format("%s %s %s", System.getProperty("java.vm.name"), System.getProperty("java.vm.vendor"), System.getProperty("java.version"));
            String message = String.format("<html>Unable to launch the JNIOR Supporter: %s.<br><br>Current JVM: %s<br><br>Please update your installed Java or select a newer JVM if you have more than one installed.<br><br>Here are a list of <a href=\"https://launcher-help.example/openjdk-options\">JVM options</a></html>.", ex.getMessage(), vmInfoString, EXPECTED_VERSION);
            JEditorPane jep = new JEditorPane("text/html", message);
            jep.setEditable(false);
            // HONOR_DISPLAY_PROPERTIES makes the HTML pane use the font set on the next line;
            // borrowing the label font and panel background makes the pane look like ordinary
            // dialog text rather than an editor.
            jep.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
            jep.setFont(new JLabel().getFont());
            jep.setBackground(new JPanel().getBackground());

            // add event listener for hyperlinks
            jep.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only clicks act; hover enter and exit events on the link are ignored.
                if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED))
                {
                    try {
                        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
                        {
                            Desktop.getDesktop().browse(new URI(e.getURL().toString()));
                        }
                        else
                        {
                            throw new RuntimeException("Desktop Browser Not Supported");
                        }
                    } catch (Exception ex) {
                        // Any browse failure, including an unsupported desktop, is rethrown
                        // unchecked from the listener with the target URL in the message.
                        throw new RuntimeException("Unable to launch a web broswer and navigate to: " + e.getURL().toString(), ex);
                    } 
                }
            }
            });

            // A null parent centers the dialog on screen, and the call blocks until the user
            // dismisses it.
            JOptionPane.showMessageDialog(null, jep, "Unable to launch the JNIOR Supporter", JOptionPane.ERROR_MESSAGE);
       }
    }
}
