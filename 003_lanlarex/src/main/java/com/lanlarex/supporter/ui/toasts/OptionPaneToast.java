/*
 * JOptionPane base for every toast here. It adds a custom SUCCESS_MESSAGE type with its own
 * recolored icon, and each change of message type resets the background tint and a colored border
 * that is thick on the left. It also holds state exposed through getters: a modal flag, an
 * auto-hide duration (default -1) and a result (default NO_OPTION), which subclasses set from
 * their button listeners.
 */
package com.lanlarex.supporter.ui.toasts;

import com.formdev.flatlaf.extras.FlatSVGIcon;
import com.lanlarex.supporter.ui.ColorConstants;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;

public class OptionPaneToast extends JOptionPane {
  public static final int SUCCESS_MESSAGE = 4;

  private static final float SCALE = 0.05859375F;
  private static final FlatSVGIcon SUCCESS_ICON = new FlatSVGIcon("resources/success.svg", SCALE);

  static {
    // Maps the SVG's black to SUCCESS_COLOR.
    FlatSVGIcon.ColorFilter successColorFilter = new FlatSVGIcon.ColorFilter();
    successColorFilter.add(Color.BLACK, ColorConstants.SUCCESS_COLOR);
    SUCCESS_ICON.setColorFilter(successColorFilter);
  }

  protected int _result = JOptionPane.NO_OPTION;
  protected int _autoHideDuration = -1;
  private boolean _modal = false;

  public OptionPaneToast() {
    this.setMessageType(INFORMATION_MESSAGE);

    this.setColor(ColorConstants.NOTIFICATION_COLOR);
    super.setBackground(Color.WHITE);
  }

  public OptionPaneToast(Object message) {
    this(message, INFORMATION_MESSAGE);
  }

  public OptionPaneToast(Object message, int messageType) {
    super(message);

    this.setColor(ColorConstants.NOTIFICATION_COLOR);
    this.setMessageType(messageType);
  }

  @Override
  public void setMessageType(int messageType) {
    // -1 is JOptionPane's PLAIN_MESSAGE and is shown as information instead.
    if(-1 == messageType) {
      messageType = INFORMATION_MESSAGE;
    }

    // JOptionPane rejects message types outside its own set, so 4 never reaches super, and the
    // success icon is set directly below.
    if(SUCCESS_MESSAGE != messageType) {
      super.setMessageType(messageType);
    }

    // The background is reset to white first so that switching from warning or error back to
    // information drops the old tint.
    super.setBackground(Color.WHITE);
    Color color = ColorConstants.NOTIFICATION_COLOR;

    if(WARNING_MESSAGE == messageType) {
      super.setBackground(Color.decode("#fcedd9"));
      color = ColorConstants.WARNING_COLOR;
    }
    else if(ERROR_MESSAGE == messageType) {
      super.setBackground(Color.decode("#fdecec"));
      color = ColorConstants.ERROR_COLOR;
    }
    else if(SUCCESS_MESSAGE == messageType) {
      super.setIcon(SUCCESS_ICON);
      super.setBackground(Color.decode("#E2F3E2"));
      color = ColorConstants.SUCCESS_COLOR;
    }

    this.setColor(color);
  }

  /**
   * A matte border 4 wide on the left and 1 wide elsewhere in the given color, with 8 of padding
   * inside it.
   */
  private void setColor(Color color) {
    super.setBorder(
      BorderFactory.createCompoundBorder(
        BorderFactory.createMatteBorder(1, 4, 1, 1, color),
        BorderFactory.createEmptyBorder(8, 8, 8, 8)
      )
    );
  }

  public boolean getModal() {
    return _modal;
  }

  public void setModal(boolean modal) {
    _modal = modal;
  }

  public int getAutoHideDuration() {
    return _autoHideDuration;
  }

  public void setAutoHideDuration(int autoHideDuration) {
    _autoHideDuration = autoHideDuration;
  }

  public int getResult() {
    return _result;
  }
}
