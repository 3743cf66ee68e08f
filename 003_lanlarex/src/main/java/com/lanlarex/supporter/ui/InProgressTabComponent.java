/*
 * Tab header that shows the tab's title, read live from the pane through this component's own tab
 * index, with a spinner to its right. setInPorgress shows or hides the spinner without changing
 * the title.
 */
package com.lanlarex.supporter.ui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class InProgressTabComponent extends JPanel {
    private final SpinnerPanel _spinnerPanel = new SpinnerPanel();

    public InProgressTabComponent(final JTabbedPane pane) {
        super(new BorderLayout());

        super.setOpaque(false);

        JLabel label = new JLabel() {
            @Override
            public String getText() {
                int i = pane.indexOfTabComponent(InProgressTabComponent.this);
                if (i != -1) {
                    return pane.getTitleAt(i);
                }
                return null;
            }
        };
        // Leaves a 4-pixel gap between the title and the spinner.
        label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
        super.add(label, BorderLayout.CENTER);
        super.add(_spinnerPanel, BorderLayout.EAST);
    }

    public void setInPorgress(boolean inProgress) {
        _spinnerPanel.setVisible(inProgress);
    }
}
