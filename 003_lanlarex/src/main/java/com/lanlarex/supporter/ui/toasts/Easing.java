/*
 * Base for easing curves, where ease maps elapsed time t out of duration d to a value that starts
 * at b and moves by c.
 */
package com.lanlarex.supporter.ui.toasts;

public abstract class Easing {
  public abstract double ease(float t, float b, float c, float d);
}
