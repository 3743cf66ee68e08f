/*
 * Button whose SVG icon is drawn in three grays: gray normally, dark gray on rollover and light
 * gray when disabled. It does this by loading the same resource three times, each with a filter
 * that maps black to one of the shades. It can also hide and restore its text, since the text
 * given at construction is saved for setTextEnabled.
 */
package com.lanlarex.supporter.ui;

import com.formdev.flatlaf.extras.FlatSVGIcon;
import com.formdev.flatlaf.extras.components.FlatButton;

import java.awt.Color;

public class FlatHoverButton extends FlatButton {
    /**
     * The filters are shared by all instances and filled once, in the static block below.
     */
    private static final FlatSVGIcon.ColorFilter GRAY_COLOR_FILTER = new FlatSVGIcon.ColorFilter();
    private static final FlatSVGIcon.ColorFilter LIGHT_GRAY_COLOR_FILTER = new FlatSVGIcon.ColorFilter();
    private static final FlatSVGIcon.ColorFilter DARK_GRAY_COLOR_FILTER = new FlatSVGIcon.ColorFilter();

    private NotificationSVGIcon svgIcon;
    private NotificationSVGIcon rolloverIcon;
    private NotificationSVGIcon disabledIcon;

    private String _savedText;

    static {
        GRAY_COLOR_FILTER.add(Color.BLACK, Color.GRAY);
        LIGHT_GRAY_COLOR_FILTER.add(Color.BLACK, Color.LIGHT_GRAY);
        DARK_GRAY_COLOR_FILTER.add(Color.BLACK, Color.DARK_GRAY);
    }

    public FlatHoverButton() {
        super();
    }

    public FlatHoverButton(String text) {
        super.setText(text);
        // Only this constructor saves the text; after the no-argument constructor,
        // setTextEnabled(true) sets the text to null.
        _savedText = super.getText();
    }

    public void setTextEnabled(boolean textEnabled) {
        super.setText(textEnabled ? _savedText : null);
    }

    /**
     * Each call replaces all three icons, so a later call with another resource or scale restyles
     * every state.
     */
    public void setIcon(String iconResource, float scale) {
        svgIcon = new NotificationSVGIcon(iconResource, scale);
        svgIcon.setColorFilter(GRAY_COLOR_FILTER);
        super.setIcon(svgIcon);

        rolloverIcon = new NotificationSVGIcon(iconResource, scale);
        rolloverIcon.setColorFilter(DARK_GRAY_COLOR_FILTER);
        super.setRolloverIcon(rolloverIcon);

        disabledIcon = new NotificationSVGIcon(iconResource, scale);
        disabledIcon.setColorFilter(LIGHT_GRAY_COLOR_FILTER);
        super.setDisabledIcon(disabledIcon);
    }

    /**
     * Only the normal icon is recolored, while the rollover and disabled icons keep their grays.
     * setIcon must be called first, because svgIcon is null until then.
     */
    protected void setIconColor(Color color) {
        FlatSVGIcon.ColorFilter colorFilter = new FlatSVGIcon.ColorFilter();
        colorFilter.add(Color.BLACK, color);
        svgIcon.setColorFilter(colorFilter);
    }
}
