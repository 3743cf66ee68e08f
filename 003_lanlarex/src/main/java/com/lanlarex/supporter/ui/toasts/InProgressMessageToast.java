/*
 * Message toast that follows a BackgroundAction. Each progress update rewrites the text to the
 * title and description and restyles the toast by the result: failed, aborted or successful. Once
 * the action has completed, a separate thread waits 3000 and then hides the toast.
 */
package com.lanlarex.supporter.ui.toasts;

import com.lanlarex.janoslib.utils.ThreadUtils;
import com.lanlarex.supporter.BackgroundAction;
import com.lanlarex.supporter.NotificationCollection;

public class InProgressMessageToast extends MessageToast {
  public InProgressMessageToast(BackgroundAction backgroundAction) {
    // Starts with an empty message, and the text arrives with the first progress update.
    super("");

    backgroundAction.addProgressUpdateListener((e) -> {
      try {
        BackgroundAction innerBackgroundAction = (BackgroundAction) e.getSource();

        super.setMessage(innerBackgroundAction.getTitle() + "\n" + innerBackgroundAction.getDescription());

        // If none of the three result checks holds, the message type stays as it was.
        if (innerBackgroundAction.getResult().hasFailed()) {
          super.setMessageType(ERROR_MESSAGE);
        } else if (innerBackgroundAction.getResult().wasAborted()) {
          super.setMessageType(WARNING_MESSAGE);
        } else if (innerBackgroundAction.getResult().wasSuccessful()) {
          super.setMessageType(SUCCESS_MESSAGE);
        }

        if (backgroundAction.getResult().hasCompleted()) {
          // Waiting on a new thread lets the listener return at once instead of blocking for the
          // delay.
          new Thread(() -> {
            ThreadUtils.sleep(3000);
            ToastNotifications.getInstance().hide(this);
          }).start();
        }
      } catch (Exception ex) {
        // Any failure in the update, including a ClassCastException from a source that is not a
        // BackgroundAction, is passed to NotificationCollection instead of escaping the listener.
        NotificationCollection.addError(ex);
      }
    });

    _autoHideDuration = -1;
  }
}
