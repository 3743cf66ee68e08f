/*
 * Provides a second shared tabbed pane, built eagerly and reached through getInstance. It offers
 * the same helpers as MainTabPane: finding a tab by title, retitling or recoloring a tab by its
 * component, and appending a tab at the end, optionally selected.
 */
package com.lanlarex.supporter;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RightTabPane extends JTabbedPane {
    private static final RightTabPane INSTANCE = new RightTabPane();

    public static RightTabPane getInstance() {
        return INSTANCE;
    }

    private RightTabPane() {
        initialize();
    }

    private void initialize() {
        super.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {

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
     * Titles are compared ignoring case; the first matching index is returned, or -1 when none
     * matches.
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
        // A component that is not a tab here gives index -1, and then nothing changes;
        // setTabBackground works the same way.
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
     * The tab lands last, so its index is the old count: with no tabs it becomes 0, with two it
     * becomes 2.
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
