/*
 * Cubic ease-in-out curve that speeds up over the first half of duration d and slows down over the
 * second half.
 */
package com.lanlarex.supporter.ui.toasts;

class CubicInOutEasing extends Easing {
  @Override
  public double ease(float t, float b, float c, float d) {
    if ((t /= d / 2) < (float)1) {
      return c / 2 * t * t * t + b;
    }

    return c / 2 * ((t -= (float)2) * t * t + 2) + b;
  }
}
