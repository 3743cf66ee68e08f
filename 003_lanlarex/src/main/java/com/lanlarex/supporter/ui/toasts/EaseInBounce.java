package com.lanlarex.supporter.ui.toasts;

class EaseInBounce extends EaseOutBounce {
  @Override
  public double ease(float t, float b, float c, float d) {
    double v = super.ease(d - t, b, c, d);

    return v;
  }
}
