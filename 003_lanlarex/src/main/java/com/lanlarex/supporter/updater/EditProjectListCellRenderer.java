package com.lanlarex.supporter.updater;

import com.lanlarex.supporter.updater.steps.FtpStep;
import com.lanlarex.supporter.updater.steps.ProjectStep;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Every list value must be a ProjectStep, or the cast throws ClassCastException.
 */
public class EditProjectListCellRenderer extends DefaultListCellRenderer {

	/**
	 *
	 * @see ListCellRenderer#getListCellRendererComponent(JList, Object, int,
	 * boolean, boolean)
	 */
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {

		// show the step name
		ProjectStep projectStep = (ProjectStep) value;
		setText(projectStep.getName());

		//SET THE BACKGROUND COLOUR HERE
		if (isSelected) {
			setForeground(list.getSelectionForeground());
			setBackground(list.getSelectionBackground());
		} else { 
			// This one component is reused for every cell, so both colors are reset each time.
			// Otherwise the colors of a previous cell would carry over.
			setForeground(Color.BLACK);
			setBackground(Color.WHITE);
			
			//gray text for steps not checked on load
			if(!projectStep.isCheckedOnLoad()) {
				setForeground(Color.GRAY);
			}
			
			//set background to light green for FTP steps with an update available
			if(projectStep instanceof FtpStep) {
				FtpStep ftpStep = (FtpStep)projectStep;
				
				if (ftpStep.isUpdateAvailable()) {
					// The green only applies to unselected rows, because selection colors take
					// precedence.
					setBackground(Color.decode("#ccffcc"));
				} 
			}
		}

		// Returns the same component for every cell.
		return this;
	}
}
