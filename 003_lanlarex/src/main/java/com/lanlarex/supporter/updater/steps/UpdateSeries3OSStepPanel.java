/*
 * Adapts the FTP step panel for an OS update: the remote folder is made read-only, and a text
 * field is loaded for the version. A listener on the step copies each later version change into
 * that field.
 */
package com.lanlarex.supporter.updater.steps;

import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;

public class UpdateSeries3OSStepPanel extends FtpStepPanel
{
	public UpdateSeries3OSStepPanel(ProjectStep projectStep) throws IntrospectionException
	{
		super(projectStep);
	}

	@Override
	public void init() throws Exception
	{
		super.init();
		_remoteFolderField.setEditable(false);
		final JTextField versionTextField = loadTextField("version");
		_projectStep.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent propertyChangeEvent)
			{
				try
				{
					String propertyName = propertyChangeEvent.getPropertyName();
					// Changes to any other property are ignored here.
					if ("version".equalsIgnoreCase(propertyName))
						versionTextField.setText(propertyChangeEvent.getNewValue().toString());
				}
				catch(IllegalStateException ise){}
			}
		});
	}
}
