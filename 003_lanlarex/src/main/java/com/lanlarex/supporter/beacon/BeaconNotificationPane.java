/*
 * Shows two gray icon labels that count units needing attention, one for errors and one for
 * warnings, and keeps them current from beacon events. The constructor creates the labels,
 * attaches an icon to each, and then registers a listener with the shared Beacon instance. On
 * every event the listener rescans the whole unit collection and rewrites both counts and both
 * tooltips.
 */
package com.lanlarex.supporter.beacon;

import com.formdev.flatlaf.extras.FlatSVGIcon;
import com.lanlarex.janoslib.net.beacon.Beacon;
import com.lanlarex.janoslib.net.beacon.JniorCollection;
import com.lanlarex.janoslib.net.beacon.JniorInfo;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class BeaconNotificationPane extends JPanel {

    /**
     * One scale factor is shared by both icons so they render at the same size.
     */
    private static final float SCALE = 0.02734375F;

    private JLabel errorsLabel;
    private JLabel warningsLabel;

    public BeaconNotificationPane() {
        initComponents();
        addErrorsButton();
        addWarningsButton();
        // The listener is registered last because it writes to the labels, which must already
        // exist by then.
        addNotificationCollectionListener();
    }

    private void initComponents() {
        errorsLabel = new JLabel();
        warningsLabel = new JLabel();

        setLayout(new FlowLayout(FlowLayout.LEFT, 5, 8));

        errorsLabel.setText("0");
        add(errorsLabel);

        warningsLabel.setText("0");
        add(warningsLabel);
    }

    private void addErrorsButton() {
        FlatSVGIcon svgIcon = new FlatSVGIcon("resources/circle-xmark.svg", SCALE);
        FlatSVGIcon.ColorFilter grayColorFilter = new FlatSVGIcon.ColorFilter();
        // Black in the SVG is mapped to gray so the icon takes a muted tint next to its count.
        grayColorFilter.add(Color.BLACK, Color.GRAY);
        svgIcon.setColorFilter(grayColorFilter);
        errorsLabel.setIcon(svgIcon);
    }

    private void addWarningsButton() {
        FlatSVGIcon svgIcon = new FlatSVGIcon("resources/triangle-exclamation.svg", SCALE);
        FlatSVGIcon.ColorFilter grayColorFilter = new FlatSVGIcon.ColorFilter();
        grayColorFilter.add(Color.BLACK, Color.GRAY);
        svgIcon.setColorFilter(grayColorFilter);
        warningsLabel.setIcon(svgIcon);
    }

    private void addNotificationCollectionListener() {
        // The event's own unit is not used; the counts are rebuilt from the full collection each
        // time, so they always describe every known unit.
        Beacon.getInstance().addBeaconListener((JniorInfo jniorInfo) -> {
            int errorCount = 0;
            int warningCount = 0;

            ArrayList<String> errorSerialNumbers = new ArrayList<>();
            ArrayList<String> warningSerialNumbers = new ArrayList<>();

            ArrayList<JniorInfo> jniors = JniorCollection.getJniors();
            for (JniorInfo jnior : jniors) {
                // Only units with nonzero AttentionInfo are counted, and error is checked before
                // warning, so a unit that is both counts once, as an error.
                if (0 != jnior.AttentionInfo) {
                    if (jnior.isError()) {
                        errorCount++;
                        errorSerialNumbers.add(String.valueOf(jnior.getSerialNumber()));
                    }
                    else if (jnior.isWarning()) {
                        warningCount++;
                        warningSerialNumbers.add(String.valueOf(jnior.getSerialNumber()));
                    }
                }
            }

            errorsLabel.setText(String.valueOf(errorCount));
            warningsLabel.setText(String.valueOf(warningCount));

            if (0 != errorCount) {
                // The serial numbers are joined one per line, so errors on units 123 and 456 give
                // "Units with Errors:" followed by 123 and 456 on separate lines.
                errorsLabel.setToolTipText("Units with Errors:\n" + String.join("\n", errorSerialNumbers));
            }
            else {
                errorsLabel.setToolTipText("No Units with Errors");
            }

            if (0 != warningCount) {
                warningsLabel.setToolTipText("Units with Warnings:\n" + String.join("\n", warningSerialNumbers));
            }
            else {
                warningsLabel.setToolTipText("No Units with Warnings");
            }
        });
    }

}
