/*
 * Shows toast panels as borderless windows stacked upward from the lower right corner of the main
 * frame's content pane, with fade and slide animations handed to ToastAnimator. display wraps a
 * toast in a JWindow on the event thread and records it in Toasts and ToastList. It then fades the
 * toast in and slides it into place, pushing older toasts up by its height plus MARGIN. A modal
 * toast makes the calling thread wait on DISPLAY_LOCK until hide, or the duplicate-error check,
 * removes it from _waitingModals. A non-modal toast whose auto-hide duration is not -1 is hidden
 * later by a background thread.
 */
package com.lanlarex.supporter.ui.toasts;

import com.lanlarex.janoslib.utils.ThreadUtils;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.ui.StatusBar;

import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class ToastNotifications {

  /**
   * Gap in pixels between stacked toasts, and between a toast and the container edge.
   */
  private static final int MARGIN = 12;

  /**
   * Duration given to every fade and move animation created here.
   */
  private static final int ANIMATION_DURATION = 350;

  /**
   * Guards _lastMessage and _waitingModals, and is the monitor that modal callers wait on.
   */
  private static final Object DISPLAY_LOCK = new Object();
  /**
   * Created eagerly when the class loads, so SupporterMain.getFrame() must already return the
   * frame the first time this class is used.
   */
  private static final ToastNotifications INSTANCE = new ToastNotifications();
  /**
   * Maps each shown toast to its window so hide can find it; locking this map also guards
   * ToastList.
   */
  private static final HashMap<OptionPaneToast, JWindow> Toasts = new HashMap<>();
  /**
   * Windows in the order they were shown; slideIn works on a copy of it.
   */
  private static final ArrayList<JWindow> ToastList = new ArrayList<JWindow>();
  private final Container _container;
  /**
   * Text of the last error toast shown. Only error toasts set it, so a repeated error is dropped
   * even if other kinds of toast came in between.
   */
  private String _lastMessage = null;
  private final HashSet<OptionPaneToast> _waitingModals = new HashSet<>();

  public static ToastNotifications getInstance() {
    return INSTANCE;
  }

  private ToastNotifications() {
    _container = SupporterMain.getFrame().getContentPane();
  }

  public void display(OptionPaneToast optionPaneToast) {
    // Registered before the task is queued, so the wait loop below already sees the toast even if
    // the task has not run yet.
    if (null != optionPaneToast && optionPaneToast.getModal()) {
      synchronized (DISPLAY_LOCK) {
        _waitingModals.add(optionPaneToast);
      }
    }
    // A modal toast displayed from the event thread would block that thread in the wait below
    // before this queued task could run.
    SwingUtilities.invokeLater(() -> {
      if (null == optionPaneToast) {
        throw new RuntimeException("option pane toast is null");
      }

      synchronized (DISPLAY_LOCK) {
        String message = optionPaneToast.getMessage().toString();

        if (OptionPaneToast.ERROR_MESSAGE == optionPaneToast.getMessageType()) {
          // For example, two "Disk full" errors in a row: the second shows nothing, and notifyAll
          // releases a modal caller at once.
          if (null != _lastMessage && _lastMessage.equals(message)) {

            /**
             * ERROR messages that are the same are ignored
             */
            _waitingModals.remove(optionPaneToast);
            DISPLAY_LOCK.notifyAll();
            return;
          }

          _lastMessage = message;
        }

        JWindow window = new JWindow(SupporterMain.getFrame());
        window.add(optionPaneToast);
        window.setBackground(Color.WHITE);
        window.setFocusable(true);
        window.setFocusableWindowState(true);
        window.pack();

        try {
          // Registering and sliding happen under the same lock that hide takes, so slideIn sees a
          // ToastList that hide cannot change mid-pass.
          synchronized (Toasts) {
            optionPaneToast.updateUI();

            Toasts.put(optionPaneToast, window);
            ToastList.add(window);

            // fadeIn makes the window visible at opacity 0 before slideIn positions it.
            fadeIn(window);
            slideIn(window);

          }
        }
        catch (Exception ex1) {
          ex1.printStackTrace();
        }
      }
    });

    if (optionPaneToast.getModal()) {
      synchronized (DISPLAY_LOCK) {
        try {
          // notifyAll wakes every waiting modal caller, so each one loops until its own toast has
          // been removed.
          while (_waitingModals.contains(optionPaneToast)) {
            DISPLAY_LOCK.wait();
          }
        }
        catch (InterruptedException ex) {
          ex.printStackTrace();
        }
      }
    }
    else {
      // -1 keeps the toast until hide is called; any other value is the sleep time before a new
      // thread hides it.
      if (-1 != optionPaneToast.getAutoHideDuration()) {
        new Thread(() -> {
          ThreadUtils.sleep(optionPaneToast.getAutoHideDuration());
          hide(optionPaneToast);
        }).start();
      }
    }
  }

  public void hide(OptionPaneToast optionPaneToast) {
    synchronized (Toasts) {
      // A second hide of the same toast, or a hide of a toast that was never shown, skips the
      // fade.
      if (Toasts.containsKey(optionPaneToast)) {
        try {
          JWindow window = Toasts.remove(optionPaneToast);
          ToastList.remove(window);

          // When the container is not visible, the window is dropped from tracking without a
          // fade-out.
          if (null != window && _container.isVisible()) {
            fadeOut(window);
          }
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }

    // Runs even when the toast was not in Toasts, so a modal caller is released on every hide.
    if (optionPaneToast.getModal()) {
      synchronized (DISPLAY_LOCK) {

        _waitingModals.remove(optionPaneToast);
        DISPLAY_LOCK.notifyAll();
      }
    }
  }

  private void slideIn(JWindow window) {
    System.out.println("slideIn: window = " + window);
    int newToastHeight = window.getSize().height;

    if (!Toasts.isEmpty()) {

      @SuppressWarnings("unchecked")
      ArrayList<JWindow> toasts = (ArrayList<JWindow>) ToastList.clone();

      System.out.println("slideIn: toasts.size() = " + toasts.size());

      ArrayList<ToastAnimation> animations = ToastAnimator.getAnimations();
      for (ToastAnimation animation : animations) {
        JWindow animationWindow = animation.getWindow();
        if (animationWindow != window) {
          /*
           * an animation is currently running on a window other than the one we're
           * opening and so we'll have to remove it from the move animiation
           */

          if (toasts.contains(animationWindow)) {
            // A window that is already moving keeps its animation, and its target is raised
            // instead. With an 80-pixel new toast, a target y of 534 becomes 534-80-12 = 442. The
            // window is then left out of the new move animations below.
            if (animation instanceof ToastMoveAnimation) {
              ToastMoveAnimation toastMoveAnimation = (ToastMoveAnimation) animation;
              toasts.remove(toastMoveAnimation.getWindow());
              Point p = toastMoveAnimation.getDestination();
              System.out.println(toastMoveAnimation.getWindow().hashCode() + " slideIn: p = " + p);
              p.y = p.y - (newToastHeight + MARGIN);
              toastMoveAnimation.setDestination(p);
              System.out.println(toastMoveAnimation.getWindow().hashCode() + " slideIn: p = " + p);
            }
          }
        }
      }

      System.out.println("slideIn: toasts.size() = " + toasts.size());

      if (!toasts.isEmpty()) {
        for (JWindow toastWindow : toasts) {
          // The new window is in the copy too, because display added it to ToastList first.
          if (toastWindow != window) {
            try {
              // A window that is not moving slides from where it is now: y 534 with an 80-pixel
              // new toast goes to 442.
              int newY = toastWindow.getLocation().y - newToastHeight - MARGIN;
              ToastAnimator.add(new ToastMoveAnimation(toastWindow,
                                                       new Point(toastWindow.getLocation().x, newY),
                                                       ANIMATION_DURATION));
            }
            catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        }
      }
    }

    // The new toast starts just below the frame's bottom edge and bounces up to the lowest slot.
    Point startLocation = getStartLocation(window);
    window.setLocation(startLocation);

    ToastAnimator.add(new ToastMoveAnimation(
      window, getDestinationLocation(window), ANIMATION_DURATION, new EaseOutBounce()));
  }

  private void fadeIn(JWindow window) {
    window.setOpacity(0.0F);
    window.setVisible(true);
    ToastAnimator.add(new ToastFadeAnimation(window, 1.0F, ANIMATION_DURATION));
  }

  public void fadeOut(JWindow window) {
    ToastAnimator.add(new ToastFadeAnimation(window, 0.0F, ANIMATION_DURATION));
  }

  private Point getStartLocation(JWindow window) {
    Point containerScreenLocation = _container.getLocationOnScreen();
    int containerWidth = _container.getWidth();
    // With the container at screen x 100 and 800 wide, a 300-wide window gives 800-300-12+100 =
    // 588, which puts it MARGIN in from the right edge.
    int x = containerWidth - window.getWidth() - MARGIN + containerScreenLocation.x;
    int mainFrameHeight = SupporterMain.getFrame().getHeight();
    // Uses the frame's own y and height, so the start is MARGIN below the frame's bottom edge.
    int y = SupporterMain.getFrame().getY() + mainFrameHeight + MARGIN;
    return new Point(x, y);
  }

  private Point getDestinationLocation(JWindow window) {
    Point containerScreenLocation = _container.getLocationOnScreen();
    int containerWidth = _container.getWidth();
    int x = containerWidth - window.getWidth() - MARGIN + containerScreenLocation.x;
    int statusBarHeight = StatusBar.getBarHeight();
    // With the container at screen y 50 and 600 tall, an 80-tall window and a 24-pixel status bar,
    // y = 50+600-80-24-12 = 534, just above the status bar.
    int y = containerScreenLocation.y + _container.getHeight() - window.getHeight()
            - statusBarHeight - MARGIN;
    return new Point(x, y);
  }

}
