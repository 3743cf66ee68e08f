/*
 * Renders a table cell for a background action, choosing by its completion state. Finished actions
 * get a plain text cell tinted green, while unfinished ones get this component itself, drawn as a
 * progress bar with the cell value as its caption. The action is looked up by row through the
 * table's BackgroundActionTableModel, so the table must be backed by that model or the cast fails.
 */
package com.lanlarex.supporter.ui;

import com.lanlarex.supporter.BackgroundAction;
import com.lanlarex.supporter.BackgroundActionTableModel;
import com.lanlarex.supporter.Notification;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicProgressBarUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ProgressBarCellRenderer extends JProgressBar implements TableCellRenderer {
  protected final Color SUCCESS_COLOR = ColorConstants.PALE_GREEN;
  protected final Color SELECTION_HIGHLIGHT_COLOR = Color.decode("#2675bf");
  protected final Color PROGRESS_BAR_LIGHT_GRAY = Color.decode("#f0f0f0");

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

    // If it's finished show the value stored in the progress
    // else display a progress bar
    BackgroundActionTableModel tableModel = (BackgroundActionTableModel) table.getModel();
    BackgroundAction backgroundAction = tableModel.getBackgroundActionAt(row);
    if (backgroundAction.getResult().hasCompleted()) {
      // Rendering also marks a completed action's level as SUCCESS, so painting the table changes
      // the action's state as a side effect.
      backgroundAction.setLevel(Notification.SUCCESS);
      Component c = new DefaultTableCellRenderer().getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      if (!isSelected) {
        // A selected cell keeps the default renderer's selection colors instead of the success
        // tint.
        c.setBackground(SUCCESS_COLOR);
      }
      return c;
    } else {
      // One instance is reused for every unfinished cell, so colors, value and caption are reset
      // on each call. The foreground is the fill and the background the unfilled track, so a
      // selected cell shows a light fill on a blue track.
      if (isSelected) {
        setProgressBarColors(PROGRESS_BAR_LIGHT_GRAY, SELECTION_HIGHLIGHT_COLOR);
        setProgressBarSelectionColors(Color.BLACK, Color.WHITE);
      } else {
        setProgressBarColors(PROGRESS_BAR_LIGHT_GRAY, Color.WHITE);
        setProgressBarSelectionColors(Color.BLACK, Color.BLACK);
      }
      int percentage = backgroundAction.getPercentage();
      this.setValue(percentage);
      this.setStringPainted(true);
      // The cell value must be a String, or this cast throws.
      this.setString((String) value);
    }
    return this;
  }

  private void setProgressBarColors(Color foregroundColor, Color backgroundColor) {
    super.setForeground(foregroundColor);
    super.setBackground(backgroundColor);
  }

  private void setProgressBarSelectionColors(Color foregroundColor, Color backgroundColor) {
    // A new UI delegate is installed on each call so that its selection colors, used for caption
    // text over the filled and unfilled parts of the bar, match the current cell.
    setUI(new BasicProgressBarUI() {
      @Override
      protected Color getSelectionForeground() {
        return foregroundColor;
      }

      @Override
      protected Color getSelectionBackground() {
        return backgroundColor;
      }
    });
  }

}
