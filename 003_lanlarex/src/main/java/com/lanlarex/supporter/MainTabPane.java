/*
 * Provides one shared tabbed pane, built eagerly and reached through getInstance, with helpers
 * that find a tab by title, retitle or recolor a tab by its component, and append tabs. A mouse
 * click on the pane also moves the divider of its enclosing JSplitPane up so the tabs stay
 * visible. Other classes, such as ProgressTab, retitle their own tab through setTabTitle.
 */
package com.lanlarex.supporter;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MainTabPane extends JTabbedPane {
    private static final MainTabPane INSTANCE = new MainTabPane();

    public static MainTabPane getInstance() {
        return INSTANCE;
    }

    private MainTabPane() {
        initialize();
    }

    private void initialize() {
        super.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                    // the parent is expected to be a JSplitPane;
                    // keep the divider at least 200 pixels from the bottom
                    JSplitPane verticalSplitPane = (JSplitPane) getParent();
                    // For a split pane 700 pixels tall the limit is 500, so a divider at 650 is
                    // moved up to 500 while one at 400 is left where it is.
                    int minDividerLocation = verticalSplitPane.getHeight() - 200;
                    if (verticalSplitPane.getDividerLocation() > minDividerLocation)
                        verticalSplitPane.setDividerLocation(minDividerLocation);
                }
        });
        super.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                getSelectedComponent();
            }
        });
    }

    /**
     * Titles are compared ignoring case; the index of the first match is returned, or -1 when no
     * tab has that title.
     */
    public int getTabByTitle(String title) {
        int tabInex = -1;
        for (int i = 0; i < super.getTabCount(); i++) {
            if (super.getTitleAt(i).equalsIgnoreCase(title)) {
                tabInex = i;
                break;
            }
        }
        return tabInex;
    }

    public void setTabTitle(JComponent component, String newTitle) {
        // indexOfComponent gives -1 for a component that is not a tab of this pane, and the title
        // is then left unchanged; setTabBackground below follows the same rule.
        int index = super.indexOfComponent(component);
        if (-1 != index)
            super.setTitleAt(index, newTitle);
    }

    public void setTabBackground(JComponent component, Color color) {
        int index = super.indexOfComponent(component);
        if (-1 != index)
            super.setBackgroundAt(index, color);
    }

    /**
     * Both branches place the tab after the existing ones, so its index equals the previous tab
     * count. With three tabs, the new one is index 3, which is selected when asked and returned.
     */
    public int appendTab(String title, JComponent tab, boolean setAsSelected) {
        int tabCount = super.getTabCount();

        if (0 == tabCount) {
            super.addTab(title, null, tab, title);
        } else {
            super.insertTab(title, null, tab, title, tabCount);
        }

        if (setAsSelected)
            super.setSelectedIndex(tabCount);

        return tabCount;
    }
}
