/*
 * Context menu for the snapshot tabs, offering Abort and Remove Tab. Just before it appears, it
 * checks whether the selected snapshot has completed and enables exactly one of the two items.
 * Both actions look up the current selection from the SnapshotTab singleton when clicked, so they
 * act on whatever is selected at that moment.
 */
package com.lanlarex.supporter.snapshot.menus;

import com.lanlarex.supporter.snapshot.JniorSnapshotTab;
import com.lanlarex.supporter.snapshot.SnapshotTab;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class SnapshotTabsPopupMenu extends JPopupMenu {
    private final JMenuItem _abortMenuItem = new JMenuItem("Abort");
    private final JMenuItem _removeTabMenuItem = new JMenuItem("Remove Tab");

    public SnapshotTabsPopupMenu() {
        init();
    }

    private final void init() {
        // Sets a minimum width of 200 pixels; the height of 1 leaves the real height to the items.
        super.setMinimumSize(new Dimension(200, 1));

        super.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Inside the anonymous listener, this.getClass() names the listener class, not the
                // popup.
                System.out.println(String.format("%s popup will become visible", this.getClass().getName()));

                SnapshotTab snapshotTab = SnapshotTab.getInstance();
                JniorSnapshotTab selectedSnapshotTab = snapshotTab.getSelectedSnapshot();
                // With no snapshot selected, both items keep whatever enabled state they had the
                // last time the popup was shown.
                if (null != selectedSnapshotTab) {
                    boolean removeTabAllowed = (null != selectedSnapshotTab) && selectedSnapshotTab.isComplete();
                    // A running snapshot can only be aborted, and a complete one can only be
                    // removed.
                    _abortMenuItem.setEnabled(!removeTabAllowed);
                    _removeTabMenuItem.setEnabled(removeTabAllowed);
                }
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {

            }
        });

        createAbortMenuItem();
        createRemoveTabeMenuItem();
    }

    private void createAbortMenuItem() {
        _abortMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                SnapshotTab snapshotTab = SnapshotTab.getInstance();
                JniorSnapshotTab jniorSnapshotTab = snapshotTab.getSelectedSnapshot();
                if (null != jniorSnapshotTab) {
                    jniorSnapshotTab.abort();
                }

            }
        });
        super.add(_abortMenuItem);
    }

    private void createRemoveTabeMenuItem() {
        _removeTabMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                SnapshotTab snapshotTab = SnapshotTab.getInstance();
                // Removes the tabbed pane's selected component directly, not the snapshot returned
                // by getSelectedSnapshot.
                Component selectedTabComponent = snapshotTab.getTabbedPane().getSelectedComponent();
                snapshotTab.getTabbedPane().remove(selectedTabComponent);
            }
        });
        super.add(_removeTabMenuItem);
    }
}
