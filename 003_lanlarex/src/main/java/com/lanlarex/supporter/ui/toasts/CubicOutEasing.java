package com.lanlarex.supporter.ui.toasts;

class CubicOutEasing extends Easing {
  @Override
  public double ease(float t, float b, float c, float d) {
    t = t / d - 1;
    return c * (t * t * t + 1) + b;
  }
}
