/*
 * Base for time-driven toast window animations, whose start time is taken at construction;
 * ToastAnimator calls update on each tick and drops the animation once the subclass has called
 * done.
 */
package com.lanlarex.supporter.ui.toasts;

import javax.swing.JWindow;

public abstract class ToastAnimation {
  protected final JWindow _toastWindow;
  protected final long _start;
  protected final int _duration;

  private boolean _done = false;

  public ToastAnimation(JWindow window, int duration) {
    _toastWindow = window;
    _duration = duration;

    _start = System.currentTimeMillis();
  }

  public JWindow getWindow() {
    return _toastWindow;
  }

  protected void done() {
    _done = true;
  }

  public boolean isDone() {
    return _done;
  }

  protected abstract void update();
}
