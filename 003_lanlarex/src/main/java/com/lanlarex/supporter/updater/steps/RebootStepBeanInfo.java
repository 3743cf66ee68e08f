/*
 * Gives bean editors the RebootStep properties: every ProjectStep descriptor, then the RebootStep
 * descriptors whose names match FIELDS_TO_EXPOSE ignoring case, relabelled with the array's
 * spelling. The list is built once, when the class loads.
 */
package com.lanlarex.supporter.updater.steps;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RebootStepBeanInfo extends SimpleBeanInfo {

	private static final String[] FIELDS_TO_EXPOSE = {"MustReboot","ClearSystemMemory", };

	private static PropertyDescriptor[] PROPERTY_DESCRIPTOR_ARRAY = null;

	static {
		try {
			ArrayList<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>();
			BeanInfo beanInfo = Introspector.getBeanInfo(ProjectStep.class);
			Collections.addAll(list, beanInfo.getPropertyDescriptors());

			beanInfo = Introspector.getBeanInfo(RebootStep.class);
			for (PropertyDescriptor propertyDescriptor : beanInfo.getPropertyDescriptors()) {
				for (String name : FIELDS_TO_EXPOSE) {
					// Introspection names the property mustReboot from getMustReboot and
					// setMustReboot, so the case-blind match is what pairs it with "MustReboot".
					if (name.equalsIgnoreCase(propertyDescriptor.getName())) {
						propertyDescriptor.setDisplayName(name);
						list.add(propertyDescriptor);
						break;
					}
				}
			}
			PROPERTY_DESCRIPTOR_ARRAY = list.toArray(new PropertyDescriptor[list.size()]);
		} catch (IntrospectionException ex) {
			// The array then stays null, and a null from getPropertyDescriptors makes the
			// Introspector fall back to reflection.
			Logger.getLogger(FtpStepBeanInfo.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		return PROPERTY_DESCRIPTOR_ARRAY;
	}

	@Override
	public BeanInfo[] getAdditionalBeanInfo() {
		return new BeanInfo[]{new ProjectStepBeanInfo()};
	}

}
