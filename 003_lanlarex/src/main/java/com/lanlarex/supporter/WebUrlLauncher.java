package com.lanlarex.supporter;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens a web page in the default browser; a failure becomes an error notification.
 */
public class WebUrlLauncher {

    public static void go(String url) {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception ex) {
            NotificationCollection.addError("Unable to open " + url, ex);
        }
    }
}
