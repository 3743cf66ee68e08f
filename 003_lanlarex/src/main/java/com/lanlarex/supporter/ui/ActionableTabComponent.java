/*
 * Tab header panel that shows the tab's title beside an icon button. A click on the button is sent
 * again as a new ActionEvent, whose source is this panel, to the listeners added through
 * addActionListener. The title label reads the pane every time it is asked, so renaming the tab in
 * the pane updates the header without touching this panel.
 */
package com.lanlarex.supporter.ui;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

public class ActionableTabComponent extends JPanel implements ActionListener {
    private final FlatHoverButton _button;
    private ActionEventNotifier _listeners = new ActionEventNotifier();

    public ActionableTabComponent(JTabbedPane pane) {
        this(pane, "resources/xmark.svg", 0.0234375F);
    }

    public ActionableTabComponent(JTabbedPane pane, String iconResource, float scale) {
        this(pane, iconResource, scale, SwingConstants.LEFT);
    }

    public ActionableTabComponent(final JTabbedPane pane, String iconResource, float scale, int align) {
        super(new GridBagLayout());

        // Fails at construction instead of later, when the label would dereference the pane while
        // painting.
        if (pane == null) {
            throw new NullPointerException("TabbedPane is null");
        }
        super.setOpaque(false);

        JLabel label = new JLabel() {
            @Override
            public String getText() {
                // Finds this panel's own tab index, so the label returns null until the panel is
                // installed as a tab component.
                int i = pane.indexOfTabComponent(ActionableTabComponent.this);
                if (i != -1) {
                    return pane.getTitleAt(i);
                }
                return null;
            }
        };

        _button = new FlatHoverButton();
        _button.setIcon(iconResource, scale);
        _button.setOpaque(false);
        _button.setContentAreaFilled(false);
        _button.setBorderPainted(false);
        _button.addActionListener(this);

        // An align value other than LEFT or RIGHT adds no children, which leaves the header empty.
        if (SwingConstants.LEFT == align) {
            super.add(label);
            super.add(Box.createHorizontalStrut(12));
            super.add(_button);
        } else if (SwingConstants.RIGHT == align) {
            super.add(_button);
            super.add(Box.createHorizontalStrut(12));
            super.add(label);
        }
    }

    public void addActionListener(ActionListener listener) {
        _listeners.addEventListener(listener);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The source is this panel, with id 0 and an empty command, so listeners can tell which
        // tab was clicked only through getSource.
        _listeners.notifyActionEvent(new ActionEvent(this, 0, ""));
    }
}
