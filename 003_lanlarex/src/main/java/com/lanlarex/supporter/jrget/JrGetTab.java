package com.lanlarex.supporter.jrget;

import com.lanlarex.supporter.jrget.models.UpdatesTreeTableModel;
import com.lanlarex.supporter.ui.jtreetable.JTreeTable;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The "Updates" tab: the official update packages and the local update projects in a tree table.
 * One instance, made on first use.
 */
public class JrGetTab extends JPanel {
    private static JrGetTab INSTANCE;

    public static synchronized JrGetTab getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new JrGetTab();
        }
        return INSTANCE;
    }

    private JrGetTab() {
        super(new BorderLayout());
        add(new JScrollPane(new JTreeTable(new UpdatesTreeTableModel())), BorderLayout.CENTER);
    }
}
