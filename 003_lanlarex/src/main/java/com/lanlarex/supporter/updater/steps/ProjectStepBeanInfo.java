/*
 * Declares only Name and CheckedOnLoad as ProjectStep bean properties, resolved to getName/setName
 * and isCheckedOnLoad/setCheckedOnLoad. A new array is built on each call, and an
 * IntrospectionException is rethrown as an Error.
 */
package com.lanlarex.supporter.updater.steps;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

public class ProjectStepBeanInfo extends SimpleBeanInfo {

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            ArrayList<PropertyDescriptor> propertyDescriptorList = new ArrayList<PropertyDescriptor>();
            propertyDescriptorList.add(new PropertyDescriptor("Name", ProjectStep.class));
            propertyDescriptorList.add(new PropertyDescriptor("CheckedOnLoad", ProjectStep.class));
            return propertyDescriptorList.toArray(new PropertyDescriptor[propertyDescriptorList.size()]);
        } catch (IntrospectionException iexErr) {
            throw new Error(iexErr.toString());
        }
    }
}
