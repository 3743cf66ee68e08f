/*
 * Supplies bean metadata for the FTP step. Property editors see the base step's properties
 * followed by the file, folder, path and hash fields, collected once in a static initializer.
 */
package com.lanlarex.supporter.updater.steps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FtpStepBeanInfo extends java.beans.SimpleBeanInfo {
    
    /**
     * Matching ignores case, so MD5 picks up the md5 property and RemotePath picks up the
     * getter-only remotePath property. Each listed name also becomes the display name.
     */
    private static final String FIELDS_TO_EXPOSE[] = {"LocalFile", "RemoteFile", "RemoteFolder", "RemotePath", "MD5"};
    private static java.beans.PropertyDescriptor PROPERTY_DESCRIPTOR_ARRAY[];

    static {
        try {
            ArrayList<java.beans.PropertyDescriptor> list = new ArrayList<java.beans.PropertyDescriptor>();
            
            java.beans.BeanInfo projectStepBeanInfo = java.beans.Introspector.getBeanInfo(ProjectStep.class);
            // Base step descriptors are inserted first so they lead the list.
            Collections.addAll(list, projectStepBeanInfo.getPropertyDescriptors());
            
            java.beans.BeanInfo info = java.beans.Introspector.getBeanInfo(FtpStep.class);
            for (java.beans.PropertyDescriptor descriptor : info.getPropertyDescriptors()) {
                for(String name : FIELDS_TO_EXPOSE) {
                    if (name.equalsIgnoreCase(descriptor.getName())) {
                        descriptor.setDisplayName(name);
                        list.add(descriptor);
                        break;
                    }
                }
            }

            // If introspection fails, the array is left null. getPropertyDescriptors then returns
            // null, and the Introspector analyses the class automatically.
            PROPERTY_DESCRIPTOR_ARRAY = list.toArray(new java.beans.PropertyDescriptor[list.size()]);
        } catch (java.beans.IntrospectionException ex) {
            Logger.getLogger(FtpStepBeanInfo.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    @Override
    public java.beans.PropertyDescriptor[] getPropertyDescriptors() {
        return PROPERTY_DESCRIPTOR_ARRAY;
    }
}
