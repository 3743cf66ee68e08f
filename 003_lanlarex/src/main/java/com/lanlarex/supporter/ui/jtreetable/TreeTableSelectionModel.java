/*
 * Tree selection model that exposes the list selection model held by DefaultTreeSelectionModel.
 * Its constructor adds a listener there that reads each event's first and last changed row
 * indices.
 */
package com.lanlarex.supporter.ui.jtreetable;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.tree.DefaultTreeSelectionModel;

public class TreeTableSelectionModel extends javax.swing.tree.DefaultTreeSelectionModel {

	public TreeTableSelectionModel() {
		getListSelectionModel().addListSelectionListener((final ListSelectionEvent e) -> {

			int minIndex = e.getFirstIndex();
			int maxIndex = e.getLastIndex();

			for (int i = minIndex; i < maxIndex; i++) {
			}

		}
		);

	}

	public ListSelectionModel getListSelectionModel() {
		return listSelectionModel;
	}
}
