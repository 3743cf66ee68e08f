/*
 * Builds the bean property list shown for this step: every property of FtpStep, plus only those
 * UpdateSeries4OSStep properties named in FIELDS_TO_EXPOSE. The list is built once in a static
 * block and shared by all callers.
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

public class UpdateSeries4OSStepBeanInfo extends SimpleBeanInfo {

	private final static String[] FIELDS_TO_EXPOSE = new String[]{"Version"};

	private static PropertyDescriptor[] PROPERTY_DESCRIPTOR_ARRAY;

	static {
		try {
			ArrayList<PropertyDescriptor> list = new ArrayList<>();

			BeanInfo beaninfo = Introspector.getBeanInfo(FtpStep.class);
			Collections.addAll(list, beaninfo.getPropertyDescriptors());

			BeanInfo info = Introspector.getBeanInfo(UpdateSeries4OSStep.class);
			for(PropertyDescriptor descriptor : info.getPropertyDescriptors()) {
				for(String name : FIELDS_TO_EXPOSE) {
					// Introspector names the property "version" from getVersion, so the match
					// ignores case and the display name is set to the listed spelling.
					if(name.equalsIgnoreCase(descriptor.getName())) {
						descriptor.setDisplayName(name);
						list.add(descriptor);
						break;
					}
				}
			}

			PROPERTY_DESCRIPTOR_ARRAY = list.toArray(new PropertyDescriptor[list.size()]);

		} catch (IntrospectionException ex) {
			Logger.getLogger(FtpStepBeanInfo.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		return PROPERTY_DESCRIPTOR_ARRAY;
	}
}
