/*
 * Information-styled toast with no buttons, a fixed 400 × 80 preferred and minimum size, and an
 * auto-hide duration of 3000.
 */
package com.lanlarex.supporter.ui.toasts;

import java.awt.Dimension;

public class MessageToast extends OptionPaneToast {
  public MessageToast(String messageString) {
    super.setMessage(messageString);
    super.setMessageType(INFORMATION_MESSAGE);
    super.setOptions(new Object[] {});
    super.setPreferredSize(new Dimension(400, 80));
    super.setMinimumSize(new Dimension(400, 80));
    _autoHideDuration = 3000;
  }
}
