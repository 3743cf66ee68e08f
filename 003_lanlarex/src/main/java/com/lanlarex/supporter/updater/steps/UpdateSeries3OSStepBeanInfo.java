/*
 * Describes which bean properties of a Series 3 OS update step are offered for editing. The static
 * block takes every property that FtpStep exposes, then adds only the step's Version property,
 * which getPropertyDescriptors returns as one fixed array.
 */
package com.lanlarex.supporter.updater.steps;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Logger;

public class UpdateSeries3OSStepBeanInfo extends SimpleBeanInfo
{
	private static final String[] FIELDS_TO_EXPOSE =
			{
					"Version"
			};

	private static PropertyDescriptor[] PROPERTY_DESCRIPTOR_ARRAY;
	static
	{
		try
		{
			ArrayList<PropertyDescriptor> propertyDescriptorArrayList = new ArrayList<PropertyDescriptor>();
			// The base set comes from FtpStep rather than ProjectStep, so all FTP step properties
			// appear ahead of Version.
			BeanInfo baseBeanInfo = Introspector.getBeanInfo(FtpStep.class);
			Collections.addAll(propertyDescriptorArrayList, baseBeanInfo.getPropertyDescriptors());
			BeanInfo stepBeanInfo = Introspector.getBeanInfo(UpdateSeries3OSStep.class);
			for (PropertyDescriptor propertyDescriptor : stepBeanInfo.getPropertyDescriptors())
				for (String fieldName : FIELDS_TO_EXPOSE)
				{
					// The name is compared ignoring case, and the display name is then set to
					// "Version".
					if (fieldName.equalsIgnoreCase(propertyDescriptor.getName()))
					{
						propertyDescriptor.setDisplayName(fieldName);
						propertyDescriptorArrayList.add(propertyDescriptor);
						break;
					}
				}
			PROPERTY_DESCRIPTOR_ARRAY = propertyDescriptorArrayList.toArray(new PropertyDescriptor[propertyDescriptorArrayList.size()]);
		}
		catch (IntrospectionException introspectionException)
		{
			Logger.getLogger(FtpStepBeanInfo.class.getName()).severe(introspectionException.getMessage());
		}
	}

	@Override
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		// This is null when introspection failed in the static block.
		return PROPERTY_DESCRIPTOR_ARRAY;
	}
}
