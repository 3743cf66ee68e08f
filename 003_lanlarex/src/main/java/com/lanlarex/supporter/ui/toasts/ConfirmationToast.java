/*
 * Builds a modal yes/no question toast whose OK and Cancel buttons both hide it through the shared
 * ToastNotifications instance, and only OK records OK_OPTION as the result.
 */
package com.lanlarex.supporter.ui.toasts;

import javax.swing.JButton;

public class ConfirmationToast extends OptionPaneToast {
  public ConfirmationToast(String confirmationMessageString) {
    super.setModal(true);
    super.setMessage(confirmationMessageString);
    super.setMessageType(QUESTION_MESSAGE);
    super.setOptionType(YES_NO_OPTION);

    JButton okButton = new JButton("OK");
    okButton.addActionListener((e) -> {
      ToastNotifications.getInstance().hide(this);
      _result = OK_OPTION;
    });

    JButton cancelButton = new JButton("Cancel");
    // Cancel leaves _result at its NO_OPTION default from OptionPaneToast.
    cancelButton.addActionListener((e) -> {
      ToastNotifications.getInstance().hide(this);
    });

    super.setOptions(new JButton[] { okButton, cancelButton });
  }
}
