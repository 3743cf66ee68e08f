/*
 * Shows a message toast saying the latest released Supporter version is running, followed by the
 * local version's text.
 */
package com.lanlarex.supporter.ui.toasts;

import com.lanlarex.janoslib.net.beacon.JniorVersion;

public class RunningLatestVersionToast extends MessageToast {
  public RunningLatestVersionToast(JniorVersion localVersion) {
    // A null version throws here, because toString is called on it.
    super(String.format(
      "You are running the most recently released version of the JNIOR Supporter\n\n" +
      "Currently running version: %s",
      localVersion.toString()
  ));
  }
}
