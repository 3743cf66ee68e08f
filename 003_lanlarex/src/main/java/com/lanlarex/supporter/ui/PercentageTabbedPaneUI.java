package com.lanlarex.supporter.ui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Tabbed pane UI that fills each tab's background from the left in proportion to its progress,
 * when the tab's component reports one. The percentage is 0 to 100, e.g. 25 fills a quarter of the
 * tab. The tab title is painted over the fill.
 */
public class PercentageTabbedPaneUI extends BasicTabbedPaneUI {

    @Override
    protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected) {
        super.paintTabBackground(g, tabPlacement, tabIndex, x, y, w, h, isSelected);

        Component component = tabPane.getComponentAt(tabIndex);
        if (component instanceof ProgressPercentComplete) {
            double percentComplete = ((ProgressPercentComplete) component).getPercentComplete();
            int progressWidth = (int) (w * Math.max(0d, Math.min(100d, percentComplete)) / 100d);
            if (0 < progressWidth) {
                g.setColor(ColorConstants.PALE_GREEN);
                g.fillRect(x, y, progressWidth, h);
            }
        }
    }
}
