/*
 * Draws a time-series line chart on a Swing panel from bounds, an optional window length in
 * minutes, a colour and data points supplied through setters. Each repaint derives pixel scales
 * from the current panel size and stores them in fields. It then fills the background and grid,
 * draws the axes, end labels and minute ticks, and last draws the data segments inside a clip.
 * Segments join points in the order they were added.
 */
package com.lanlarex.supporter.beacon.dialogs;

import com.lanlarex.supporter.ui.ColorConstants;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.ArrayList;

import javax.swing.JPanel;

public class Graph extends JPanel {
  private static final int    BORDER_GAP             = 30;
  private static final Color  GRAPH_POINT_COLOR      = new Color(150, 50, 50, 180);
  private static final Stroke GRAPH_STROKE           = new BasicStroke(1.2f);
  private static final int    GRAPH_POINT_WIDTH      = 12;

  private double              _yMin                  = 0;
  private double              _yMax                  = 100;
  private long                _xMin                  = System.currentTimeMillis();
  private long                _xMax                  = _xMin + (5 * 60 * 1000);

  /**
   * These range and scale fields are rebuilt at the start of every paint and read by drawChartArea
   * and drawData, so they must be set before those calls.
   */
  private double              _xRange;
  private double              _xScale;
  private double              _yRange;
  private double              _yScale;
  /**
   * When this is zero, the x window comes from the xMin and xMax setters; otherwise paintComponent
   * recomputes xMin from xMax on each paint.
   */
  private int                 _durationInMinutes;

  private final ArrayList<XY> _dataSeries            = new ArrayList<>();

  private Color               _graphColor            = ColorConstants.NOTIFICATION_COLOR;

  public void setXMin(long xMin) {
    _xMin = xMin;
  }

  public void setXMax(long xMax) {
    _xMax = xMax;
  }

  public void setXDurationInMinutes(int durationInMinutes) {
    _durationInMinutes = durationInMinutes;
  }

  public void setYMin(double yMin) {
    _yMin = yMin;
  }

  public void setYMax(double yMax) {
    _yMax = yMax;
  }

  public void setColor(String colorString) {
    // Color.decode parses strings such as "#ff0000" and throws NumberFormatException for text it
    // cannot read.
    _graphColor = Color.decode(colorString);
  }

  public void addDataPoint(long x, double y) {
    _dataSeries.add(new XY(x, y));
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    Graphics2D g2 = (Graphics2D)g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    if (0 != _durationInMinutes) {
      setXMin(_xMax - (_durationInMinutes * 60 * 1000));
    }

    _xRange = _xMax - _xMin;
    // This gives pixels per millisecond: a 660 px wide panel showing 300000 ms gives (660 - 60) /
    // 300000 = 0.002.
    _xScale = (getWidth() - (2.0 * BORDER_GAP)) / _xRange;

    _yRange = _yMax - _yMin;
    // This gives pixels per y unit: a 260 px tall panel with y from 0 to 100 gives 200 / 100 = 2.
    _yScale = (getHeight() - (2.0 * BORDER_GAP)) / _yRange;

    drawChartArea(g2);

    // Draw the axis
    g.setColor(Color.decode("#444444"));
    g2.drawLine(BORDER_GAP, getHeight() - BORDER_GAP, BORDER_GAP, BORDER_GAP);
    g2.drawLine(BORDER_GAP, getHeight() - BORDER_GAP, getWidth() - BORDER_GAP, getHeight() - BORDER_GAP);

    int fontHeight = g2.getFontMetrics().getHeight();
    String s = String.valueOf((int)_yMax);
    int sWidth = g2.getFontMetrics().stringWidth(s);
    g2.drawString(s, BORDER_GAP - 4 - sWidth, BORDER_GAP + (fontHeight / 2) - 4);

    s = String.valueOf((int)_yMin);
    sWidth = g2.getFontMetrics().stringWidth(s);
    g2.drawString(s, BORDER_GAP - 4 - sWidth, getHeight() - BORDER_GAP + (fontHeight / 2) - 4);

    // There is one tick per minute plus one at the origin, so a 5 minute window gets 6 ticks
    // spaced xRange / 5 apart.
    for (int i = 0; i <= _durationInMinutes; i++) {
      double x = (_xRange / _durationInMinutes) * i;
      int x0 = (int)(BORDER_GAP + (x * _xScale));
      int x1 = x0;
      int y0 = getHeight() - BORDER_GAP;
      int y1 = y0 + 4;
      g2.drawLine(x0, y0, x1, y1);
    }

    String xTitle = _durationInMinutes + " Minutes";
    int stringWidth = (int)Math.ceil(g2.getFontMetrics().stringWidth(xTitle));
    g2.drawString(xTitle, (getWidth() - stringWidth) / 2, getHeight() - 10);

    // Lastly draw data series
    drawData(g2);
  }

  private void drawChartArea(Graphics2D g2) {
    int chartWidth = getWidth() - (2 * BORDER_GAP);

    g2.setColor(Color.decode("#eeeeee"));
    g2.fillRect(BORDER_GAP, BORDER_GAP, chartWidth, getHeight() - (2 * BORDER_GAP));

    g2.setColor(Color.decode("#aaaaaa"));
    // Ranges under 100 get one grid line per whole unit, truncated, so a range of 50 gives 50
    // lines. Larger ranges get 10 evenly spaced lines, which is every 10 units for a range of 100.
    // The bottom line is left to the x axis.
    for (int i = 1; i <= (_yRange < 100 ? _yRange : 10); i++) {
      int stepCnt = (int)(_yRange < 100 ? _yRange : 10);
      double y = _yRange / stepCnt * i;
      int y0 = (int)(getHeight() - BORDER_GAP - (y * _yScale));
      int y1 = y0;
      g2.drawLine(BORDER_GAP, y0, BORDER_GAP + chartWidth, y1);
    }
  }

  private void drawData(Graphics2D g2) {
    // Clip boundaries to the chart area
    Rectangle rect = new Rectangle(BORDER_GAP, BORDER_GAP, getWidth() - (2 * BORDER_GAP), getHeight() - (2 * BORDER_GAP));
    // The clip stays on this Graphics, which is why data is drawn last: points outside the window
    // are cut off at the chart edge and do not spill over the axes or labels.
    g2.clip(rect);

    g2.setStroke(GRAPH_STROKE);
    for (int i = 0; i < _dataSeries.size() - 1; i++) {
      // The colour is reset on each pass because the previous segment may have switched to grey.
      g2.setColor(_graphColor);
      XY thisXY = _dataSeries.get(i);
      XY nextXY = _dataSeries.get(i + 1);

      long elapsed = nextXY.getX() - thisXY.getX();
      // A gap of more than 10 seconds leaves a break in the line; a gap of more than 2 seconds is
      // drawn grey.
      if (10000 < elapsed) {
        continue;
      }

      if (2000 < elapsed) {
        g2.setColor(Color.decode("#cccccc"));
      }

      double x1 = BORDER_GAP + ((thisXY.getX() - _xMin) * _xScale);
      double y1 = getHeight() - BORDER_GAP - ((thisXY.getY() - _yMin) * _yScale);
      double x2 = BORDER_GAP + ((nextXY.getX() - _xMin) * _xScale);
      double y2 = getHeight() - BORDER_GAP - ((nextXY.getY() - _yMin) * _yScale);

      g2.drawLine((int)x1, (int)y1, (int)x2, (int)y2);
    }
  }

}
