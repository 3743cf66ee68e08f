/*
 * Adds a version text field to the FTP step editor and keeps it matched to the step's Version
 * property.
 */
package com.lanlarex.supporter.updater.steps;

import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTextField;

public class UpdateSeries4OSStepPanel extends FtpStepPanel {

    public UpdateSeries4OSStepPanel(ProjectStep projectStep) throws IntrospectionException {
        super(projectStep);
    }
    
    @Override
    public void init() throws Exception {
    	super.init();
    	final JTextField versionTextField = loadTextField("version");
        
        _projectStep.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				try {
					String name = evt.getPropertyName();
					// Ignoring case lets the "Version" event fired by setVersion match here. The
					// field is updated whenever the step's file or version changes.
					if("version".equalsIgnoreCase(name)) {
						versionTextField.setText(evt.getNewValue().toString());
					}
				} catch(IllegalStateException ex) {

				}
			}
        });

    }
}
