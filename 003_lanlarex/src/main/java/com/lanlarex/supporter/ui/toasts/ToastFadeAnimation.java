/*
 * Fades a toast window's opacity from its value at construction to a target over the duration
 * using CubicOutEasing, and once time is up at opacity 0 it hides and disposes the window.
 */
package com.lanlarex.supporter.ui.toasts;

import javax.swing.JWindow;

public class ToastFadeAnimation extends ToastAnimation {
  private final float _startOpacity;
  private final float _newOpacity;
  private final float _deltaOpactiy;
  private final Easing _easing;

  public ToastFadeAnimation(JWindow window, float newOpacity, int duration) {
    super(window, duration);

    _easing = new CubicOutEasing();
    _startOpacity = window.getOpacity();
    _newOpacity = newOpacity;
    // Fading from 1.0 to 0 gives a delta of -1, which ease adds to the start.
    _deltaOpactiy = _newOpacity - _startOpacity;
  }

  @Override
  protected void update() {
    long timeDelta = System.currentTimeMillis() - _start;

    // Clamping the elapsed time makes the final frame use t = duration, which is the curve's
    // endpoint.
    if (timeDelta > _duration) {
      timeDelta = _duration;
    }

    float opacity = (float)_easing.ease(timeDelta, _startOpacity, _deltaOpactiy, _duration);

    _toastWindow.setOpacity(opacity);

    double timePercentage = (double) timeDelta / _duration;

    if (1.0 <= timePercentage) {
      done();

      if (opacity == 0f) {
        _toastWindow.setVisible(false);
        _toastWindow.dispose();
      }
    }
  }
}
