package com.lanlarex.supporter.ui.toasts;

import java.awt.Point;

import javax.swing.JWindow;

/**
 * Moves a toast window from where it was at construction to a destination point, easing x and y
 * separately with one curve, which is CubicOutEasing unless one is given. setDestination
 * recomputes the deltas from the original start point, and the clock is not reset.
 */
public class ToastMoveAnimation extends ToastAnimation {
  private final Point _startLocation;

  private Point _destinationLocation;
  private int _deltaX;
  private int _deltaY;
  private final Easing _easing;

  public ToastMoveAnimation(JWindow window, Point newLocation, int duration) {
    this(window, newLocation, duration, new CubicOutEasing());
  }

  public ToastMoveAnimation(JWindow window, Point destinationLocation, int duration, Easing easing) {
    super(window, duration);

    _startLocation = window.getLocation();
    _destinationLocation = destinationLocation;
    _deltaX = _destinationLocation.x - _startLocation.x;
    _deltaY = _destinationLocation.y - _startLocation.y;

    _easing = easing;
  }

  public Point getDestination() {
    return _destinationLocation;
  }

  public void setDestination(Point newDestinationLocation) {
    _destinationLocation = newDestinationLocation;
    _deltaX = _destinationLocation.x - _startLocation.x;
    // With a start x of 100, moving the destination from 300 to 250 changes _deltaX from 200 to
    // 150.
    _deltaY = _destinationLocation.y - _startLocation.y;
  }

  @Override
  protected void update() {
    long timeDelta = System.currentTimeMillis() - _start;

    // Clamping keeps the eased value at start plus delta once the duration has passed.
    if(timeDelta > _duration) {
      timeDelta = _duration;
    }

    double x = _easing.ease(timeDelta, _startLocation.x, _deltaX, _duration);
    double y = _easing.ease(timeDelta, _startLocation.y, _deltaY, _duration);
    // The int casts drop the fraction, so an eased x of 10.7 is placed at 10.
    _toastWindow.setLocation((int)x, (int)y);

    double timePercentage = (double)timeDelta / _duration;

    if(1 <= timePercentage) {
      done();
    }
  }
}
