/*
 * Error-styled message toast whose auto-hide duration is 10000 instead of MessageToast's 3000.
 */
package com.lanlarex.supporter.ui.toasts;

public class ErrorMessageToast extends MessageToast {
  public ErrorMessageToast(String errorMessageString) {
    super(errorMessageString);
    super.setMessageType(ERROR_MESSAGE);
    _autoHideDuration = 10000;
  }
}
