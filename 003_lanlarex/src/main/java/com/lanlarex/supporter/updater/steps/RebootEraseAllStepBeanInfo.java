/*
 * Describes which bean properties of a reboot-erase-all step are offered for editing. The static
 * block collects every property that ProjectStep itself exposes, then appends only those step
 * properties whose names match the listed fields. getPropertyDescriptors returns that fixed array.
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

public class RebootEraseAllStepBeanInfo extends SimpleBeanInfo
{
	/**
	 * These are matched against introspected property names ignoring case, and the spelling here
	 * becomes the display name, so "mustReboot" is shown as "MustReboot".
	 */
	private static final String[] FIELDS_TO_EXPOSE =
			{
					"MustReboot",
					"ClearSystemMemory"
			};

	private static PropertyDescriptor[] PROPERTY_DESCRIPTOR_ARRAY;
	static
	{
		try
		{
			ArrayList<PropertyDescriptor> propertyDescriptorArrayList = new ArrayList<PropertyDescriptor>();
			BeanInfo baseBeanInfo = Introspector.getBeanInfo(ProjectStep.class);
			Collections.addAll(propertyDescriptorArrayList, baseBeanInfo.getPropertyDescriptors());
			BeanInfo stepBeanInfo = Introspector.getBeanInfo(RebootEraseAllStep.class);
			for (PropertyDescriptor propertyDescriptor : stepBeanInfo.getPropertyDescriptors())
				for (String fieldName : FIELDS_TO_EXPOSE)
				{
					if (fieldName.equalsIgnoreCase(propertyDescriptor.getName()))
					{
						propertyDescriptor.setDisplayName(fieldName);
						propertyDescriptorArrayList.add(propertyDescriptor);
						break;
					}
				}
			// If introspection throws, this assignment is skipped and the array stays null.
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
		return PROPERTY_DESCRIPTOR_ARRAY;
	}

	@Override
	public BeanInfo[] getAdditionalBeanInfo()
	{
		// Each call returns a new ProjectStepBeanInfo, which the Introspector merges with this
		// class's information.
		return new BeanInfo[] {new ProjectStepBeanInfo()};
	}
}
