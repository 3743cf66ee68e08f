/*
 * Mirrors the bounce-out curve in both time and value, so the bounces come first.
 */
package com.lanlarex.supporter.ui.toasts;

class EaseInBounce extends EaseOutBounce {
  @Override
  public double ease(float t, float b, float c, float d) {
    return c - super.ease(d - t, 0, c, d) + b;
  }
}
