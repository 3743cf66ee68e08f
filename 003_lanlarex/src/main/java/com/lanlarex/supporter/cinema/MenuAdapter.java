package com.lanlarex.supporter.cinema;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Every callback is empty, so a subclass overrides only the menu events it cares about.
 */
public class MenuAdapter implements MenuListener {
    @Override
    public void menuSelected(MenuEvent e) {

    }

    @Override
    public void menuDeselected(MenuEvent e) {

    }

    @Override
    public void menuCanceled(MenuEvent e) {

    }
}
