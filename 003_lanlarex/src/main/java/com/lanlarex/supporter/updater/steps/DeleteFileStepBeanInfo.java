/*
 * Supplies bean metadata for the delete-file step. Property editors see the base step's properties
 * followed by RemoteFolder and RemoteFile, built once in a static initializer.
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

public class DeleteFileStepBeanInfo  extends SimpleBeanInfo {
    /**
     * Each name is compared case-insensitively with introspected property names and then used as
     * that property's display name. Only properties whose names match an entry here are added
     * after the base ones.
     */
    private static final String FIELDS_TO_EXPOSE[] = {"RemoteFolder", "RemoteFile"};
    private static PropertyDescriptor PROPERTY_DESCRIPTOR_ARRAY[];

    static {
        try {
            ArrayList<PropertyDescriptor> list = new ArrayList<>();

            // The base step descriptors go into the list first, which keeps them ahead of the
            // step-specific fields.
            BeanInfo projectStepBeanInfo = Introspector.getBeanInfo(ProjectStep.class);
            Collections.addAll(list, projectStepBeanInfo.getPropertyDescriptors());

            BeanInfo info = Introspector.getBeanInfo(DeleteFileStep.class);
            // The inner break stops at the first matching name, so a descriptor is added at most
            // once.
            for (PropertyDescriptor descriptor : info.getPropertyDescriptors()) {
                for (String name : FIELDS_TO_EXPOSE) {
                    if (name.equalsIgnoreCase(descriptor.getName())) {
                        descriptor.setDisplayName(name);
                        list.add(descriptor);
                        break;
                    }
                }
            }

            // When an IntrospectionException is caught, this assignment is skipped and the array
            // stays null. The Introspector then analyses the class itself.
            PROPERTY_DESCRIPTOR_ARRAY = list.toArray(new PropertyDescriptor[list.size()]);
        } catch (IntrospectionException ex) {
            Logger.getLogger(FtpStepBeanInfo.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return PROPERTY_DESCRIPTOR_ARRAY;
    }


    /**
     * Hands the base step's bean info to the Introspector as additional information to merge.
     */
    @Override
    public BeanInfo[] getAdditionalBeanInfo() {
        return new BeanInfo[]{new com.lanlarex.supporter.updater.steps.ProjectStepBeanInfo()};
    }
}
