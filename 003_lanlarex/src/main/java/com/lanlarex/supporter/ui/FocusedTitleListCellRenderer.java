/*
 * Renders each notification in a list as a freshly built panel holding a timestamp line, an
 * indented description and, for background actions still running, a thin progress bar. The
 * background reflects the notification level unless the row is selected. Any exception while
 * building the panel falls back to Swing's default renderer for that cell.
 */
package com.lanlarex.supporter.ui;

import com.lanlarex.supporter.BackgroundAction;
import com.lanlarex.supporter.Notification;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

public class FocusedTitleListCellRenderer implements ListCellRenderer {
  /**
   * Read once from the look-and-feel defaults when the class loads, so the value is fixed from
   * then on for every row this renderer draws.
   */
  private static final Color LIST_SELECTION_BACKGROUND = UIManager.getDefaults().getColor("List.selectionBackground");

  protected DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();

  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
      boolean cellHasFocus) {
    try {
      // A value that is not a Notification throws ClassCastException here and lands in the catch
      // below, so such cells still render through the default renderer.
      Notification notification = (Notification) value;

      Color foregroundColor = Color.BLACK;
      Color backgroundColor = Color.white;

      // Levels other than error, warning and success keep the white background.
      if (Notification.ERROR == notification.getLevel()) {
        backgroundColor = ColorConstants.PALE_RED;
      } else if (Notification.WARNING == notification.getLevel()) {
        backgroundColor = ColorConstants.PALE_YELLOW;
      } else if (Notification.SUCCESS == notification.getLevel()) {
        backgroundColor = ColorConstants.PALE_GREEN;
      }

      // Selection overrides the level color, so a selected error row loses its red tint and shows
      // white text on the look-and-feel selection color.
      if (isSelected) {
        foregroundColor = Color.WHITE;
        backgroundColor = LIST_SELECTION_BACKGROUND;
      }

      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      panel.setBorder(BorderFactory.createCompoundBorder(
          BorderFactory.createMatteBorder(0, 0, 1, 0, ColorConstants.LIGHT_GRAY),
          BorderFactory.createEmptyBorder(2, 2, 0, 2)));
      panel.setForeground(foregroundColor);
      panel.setBackground(backgroundColor);

      JLabel dateLabel = new JLabel(new Date(notification.getTimestamp()).toString());
      // Fixes the preferred width at 200 pixels while keeping the label's natural height.
      dateLabel.setPreferredSize(new Dimension(200, dateLabel.getPreferredSize().height));
      dateLabel.setForeground(foregroundColor);
      panel.add(dateLabel);

      JLabel descriptionLabel = new JLabel(notification.getDescription());
      descriptionLabel.setBorder(BorderFactory.createEmptyBorder(0, 24, 0, 0));
      descriptionLabel.setForeground(foregroundColor);
      panel.add(descriptionLabel);

      if (value instanceof BackgroundAction) {
        BackgroundAction backgroundAction = (BackgroundAction) value;
        if (!(backgroundAction.getResult().hasCompleted())) {
          JProgressBar progressBar = new JProgressBar();
          panel.add(progressBar);
          // The bar spans the visible width of the enclosing viewport and is 2 pixels tall. If the
          // list is not directly inside a viewport, this cast fails and the cell falls back to the
          // default renderer.
          JViewport viewport = (JViewport) list.getParent();
          progressBar.setPreferredSize(new Dimension(viewport.getWidth(), 2));
          progressBar.setBorder(null);
          // The bar uses its default 0 to 100 range.
          progressBar.setValue(backgroundAction.getPercentage()); // To set the value
        }
      }
      return panel;
    } catch (Exception ex) {
      return defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
  }
}
