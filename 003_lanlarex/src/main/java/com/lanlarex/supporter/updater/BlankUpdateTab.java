/*
 * An empty Swing panel subclass that adds no fields or behaviour.
 */
package com.lanlarex.supporter.updater;

import javax.swing.JPanel;

public class BlankUpdateTab extends JPanel {
}
