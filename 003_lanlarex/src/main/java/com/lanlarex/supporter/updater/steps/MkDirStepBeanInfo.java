/*
 * Builds the bean property list for MkDirStep once, when the class is loaded. The list holds
 * ProjectStep's introspected properties first, then each MkDirStep property whose name matches an
 * entry in FIELDS_TO_EXPOSE, ignoring case. Matched descriptors are relabelled with the listed
 * spelling.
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

public class MkDirStepBeanInfo extends SimpleBeanInfo {
    /**
     * Matching ignores case, so the introspected "remoteFolder" matches and gets the display name
     * "RemoteFolder".
     */
    private static final String[] FIELDS_TO_EXPOSE = new String[] { "RemoteFolder" };
    private static PropertyDescriptor[] PROPERTY_DESCRIPTOR_ARRAY;
    static {
        try {
            ArrayList<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>();
            // Get descriptors for the base project step
            BeanInfo beaninfo = Introspector.getBeanInfo(ProjectStep.class);
            Collections.addAll(list, beaninfo.getPropertyDescriptors());
            // Get the beaninfo for the mkdir step
            BeanInfo info = Introspector.getBeanInfo(MkDirStep.class);
            for (PropertyDescriptor descriptor : info.getPropertyDescriptors()) {
                for (String name : FIELDS_TO_EXPOSE) {
                    if (name.equalsIgnoreCase(descriptor.getName())) {
                        // We matched
                        descriptor.setDisplayName(name);
                        list.add(descriptor);
                        // Stops after the first matching name, so each descriptor is added at most
                        // once.
                        break;
                    }
                } // end inner for loop
            }// end for loop

            PROPERTY_DESCRIPTOR_ARRAY = list.toArray(new PropertyDescriptor[list.size()]);
        } catch (IntrospectionException ex) {
            // On failure the array stays null, and a null from getPropertyDescriptors tells the
            // Introspector to fall back to its own analysis.
            Logger.getLogger(FtpStepBeanInfo.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return PROPERTY_DESCRIPTOR_ARRAY;
    }

    @Override
    public BeanInfo[] getAdditionalBeanInfo() {
        return new BeanInfo[] { new ProjectStepBeanInfo() };
    }
}
