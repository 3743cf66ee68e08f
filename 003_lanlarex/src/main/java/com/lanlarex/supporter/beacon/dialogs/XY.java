/*
 * One chart sample pairing a long x with a double y; there are no setters.
 */
package com.lanlarex.supporter.beacon.dialogs;

class XY {
  private long   _x;
  private double _y;

  public XY(long x, double y) {
    _x = x;
    _y = y;
  }

  public long getX() {
    return _x;
  }

  public double getY() {
    return _y;
  }
}
