/*
 * Defines the application's shared palette as named constants, each parsed once from a six-digit
 * hex string when the class loads, so renderers and toasts pick colors by name instead of
 * repeating literals.
 */
package com.lanlarex.supporter.ui;

import java.awt.Color;

public class ColorConstants {
  public static final Color GRAY = Color.decode("#e0e0e0");
  public static final Color PALE_GREEN = Color.decode("#c0ffc0");
  public static final Color PALE_ORANGE = Color.decode("#ffdfbf");
  public static final Color PALE_YELLOW = Color.decode("#ffffe0");
  public static final Color PALE_RED = Color.decode("#ffc0c0");
  public static final Color PALISH_RED = Color.decode("#ff3030");
  public static final Color LIGHT_GRAY = Color.decode("#f8f8f8");
  public static final Color LIGHT_BLUE = Color.decode("#ebf4fb");
  public static final Color SELECTED_BLUE = Color.decode("#4499da");
  public static final Color PURPLE = Color.decode("#663399");
  public static final Color PALE_PURPLE = Color.decode("#e9d4ff");

  // Toast, Notification
  public static final Color NOTIFICATION_COLOR = Color.decode("#0d6efd");
  public static final Color SUCCESS_COLOR = Color.decode("#70c070");
  /**
   * IN_PROGRESS_COLOR and WARNING_COLOR decode the same hex value, so in-progress and warning
   * states are drawn identically.
   */
  public static final Color IN_PROGRESS_COLOR = Color.decode("#f0ad4e");
  public static final Color ERROR_COLOR = Color.decode("#f03333");
  public static final Color WARNING_COLOR = Color.decode("#f0ad4e");

}
