/*
 * Piecewise bounce easing in which progress x = t/d picks one of four parabolic segments scaled by
 * N.
 */
package com.lanlarex.supporter.ui.toasts;

class EaseOutBounce extends Easing {
  private static final double N = 7.5625;
  private static final double D = 2.75;

  @Override
  public double ease(float t, float b, float c, float d) {

    double x = t / d;
    double p;
    if (x < (1.0f / D)) {
      p = N * x * x;
    } else if (x < (2.0f / D)) {
      p = N * (x -= (1.5f / D)) * x + .75;
    } else if (x < (2.5f / D)) {
      p = N * (x -= (2.25f / D)) * x + .9375f;
    } else {
      p = N * (x -= (2.625f / D)) * x + .984375f;
    }

    // At t = d the last segment gives 7.5625·(0.125/2.75)² + 0.984375 = 1, so the value lands on b
    // + c.
    return c * p + b;
  }
}
