package com.lanlarex.supporter.updater.steps;

import com.lanlarex.janoslib.utils.FileUtils;
import com.lanlarex.janoslib.utils.HexUtils;

import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonModel;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This Custom JPanel can be used to edit a ProjectStep. It attempts to load
 * default values for the ProjectStep into the panel, then updates the
 * ProjectStep when the values change.
 */
public class ProjectStepPanel extends JPanel {

    protected final ProjectStep _projectStep;
    protected final BeanInfo beaninfo;

    protected final PropertyDescriptor[] _properties;
    protected final HashMap<String, PropertyDescriptor> _propertiesByName = new HashMap<>();

    /**
     * Only introspects the step. init must run before any load method, because the name lookup map
     * is filled there.
     */
    public ProjectStepPanel(ProjectStep projectStep) throws IntrospectionException {
        //save reference to the edited ProjectStep
        this._projectStep = projectStep;

        // Build a beaninfo object for the step
        beaninfo = Introspector.getBeanInfo(projectStep.getClass());
        // Get the descriptors from the step
        this._properties = beaninfo.getPropertyDescriptors();
    }

    /**
     * Lays out rows top to bottom in call order. Subclasses call super.init first and then add
     * their own rows.
     */
    public void init() throws Exception {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        System.out.println("project step = " + this._projectStep.getName());

        // Lookup by property name
        for (PropertyDescriptor propertyDescriptor : this._properties) {
            System.out.println("add " + propertyDescriptor.getName());
            // Keys are lower-cased so callers may pass "Name", "remoteFolder" or "RemoteFolder". A
            // name with no descriptor leads to a NullPointerException in the load methods.
            this._propertiesByName.put(propertyDescriptor.getName().toLowerCase(), propertyDescriptor);
        }

        loadTextField("Name");
        loadCheckbox("CheckedOnLoad");
    }

    /**
     * Adds a labelled text row for the property and returns the field. The field is editable only
     * when the property has a setter.
     */
    protected JTextField loadTextField(String name) throws Exception {
        PropertyDescriptor propertyDescriptor = this._propertiesByName.get(name.toLowerCase());
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        //Make a label with the name
        JLabel nameLabel = new JLabel();
        nameLabel.setText(propertyDescriptor.getDisplayName());
        panel.add(nameLabel);
        // Get the value using reflection
        Method readMethod = propertyDescriptor.getReadMethod();
        Object value = readMethod.invoke(this._projectStep);
        if (value instanceof String[]) {
            // Arrays are shown joined with ", " but written back split on ",". For example,
            // ["a","b"] shows as "a, b" and is stored back as ["a"," b"].
            value = String.join(", ", (String[])value);
        }
        // Get the method for updating
        Method writeMethod = propertyDescriptor.getWriteMethod();
        // Create a field for it to be put into
        JTextField valueField = new JTextField();
        // FlowLayout sizes the field by its preferred size, so this fixes the width at 250.
        valueField.setSize(250, 20);
        valueField.setPreferredSize(valueField.getSize());
        // Set the found data into the field
        if (null != value) {
            valueField.setText(value.toString());
        }
        valueField.setEditable(null != writeMethod);
        // Update values if possible
        if (null != writeMethod) {
            // Every insert or removal writes the whole current text to the step, so intermediate
            // text is stored while typing.
            valueField.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void changedUpdate(DocumentEvent e) {
                    warn();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    warn();
                }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    warn();
                }

                public void warn() {
                    try {
                        Method method = propertyDescriptor.getWriteMethod();
                        if (null != method) {
                            String value = valueField.getText();
                            Parameter[] parameters = method.getParameters();
                            // A setter has one parameter, so this invokes it once. The (Object)
                            // cast passes the array as that single argument instead of spreading
                            // it as varargs.
                            for (Parameter parameter : parameters) {
                                if (parameter.getType().equals(String[].class)) {
                                    String[] stringArray = value.split(",");
                                    method.invoke(_projectStep, (Object) stringArray);
                                } else {
                                    method.invoke(_projectStep, value);
                                }
                            }
                            Method readMethod = propertyDescriptor.getReadMethod();
                            Object returnObject = readMethod.invoke(_projectStep);
                            System.out.println("returnObject = " + returnObject);
                        }
                    } catch (Exception ex) {
                        // Errors are printed and do not reach the caller, so a rejected value
                        // leaves the step unchanged.
                        ex.printStackTrace();
                    }
                }

            });
        }
        // Add the field to the panel
        panel.add(valueField);
        // Add the panel to the ProjectStep panel
        add(panel);
        // Return reference to the JTextField in case the calling method wants to do
        // something with it later
        return valueField;
    }

    /**
     * Adds a labelled checkbox row for a Boolean property. The box is disabled when the property
     * has no setter.
     */
    protected JCheckBox loadCheckbox(String name) throws Exception {
        PropertyDescriptor propertyDescriptor = this._propertiesByName.get(name.toLowerCase());
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        //Make a label with the name
        JLabel nameLabel = new JLabel();
        nameLabel.setText(propertyDescriptor.getDisplayName());
        panel.add(nameLabel);
        // Get the value using reflection
        Method readMethod = propertyDescriptor.getReadMethod();
        Object value = readMethod.invoke(this._projectStep);
        // Get the method for updating
        Method writeMethod = propertyDescriptor.getWriteMethod();
        // Create a field for it to be put into
        JCheckBox checkBox = new JCheckBox();

        checkBox.setEnabled(null != writeMethod);
        // Set the found data into the field
        if (null != value) {
            // The box is selected before the listener is attached, so loading the value does not
            // write it back.
            checkBox.setSelected((Boolean) value);
        }
        // ChangeListener also fires on arm, press and rollover. The setter therefore runs several
        // times per click with the current selection, and setCheckedOnLoad only fires an event
        // when the value differs.
        ChangeListener changeListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent changeEvent) {
                try {
                    AbstractButton abstractButton = (AbstractButton) changeEvent.getSource();
                    ButtonModel buttonModel = abstractButton.getModel();
                    boolean armed = buttonModel.isArmed();
                    boolean pressed = buttonModel.isPressed();
                    boolean selected = buttonModel.isSelected();
                    System.out.println("Changed: " + armed + "/" + pressed + "/" + selected);

                    Method method = propertyDescriptor.getWriteMethod();
                    method.invoke(_projectStep, buttonModel.isSelected());

                    Method readMethod = propertyDescriptor.getReadMethod();
                    Object returnObject = readMethod.invoke(_projectStep);
                    System.out.println("returnObject = " + returnObject);

                } catch (Exception ex) {
                    // With no setter, method is null, and the resulting exception is logged here.
                    Logger.getLogger(ProjectStepPanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        };
        checkBox.addChangeListener(changeListener);
        // Add the field to the panel
        panel.add(checkBox);
        // Add the panel to the ProjectStep panel
        add(panel);
        // Return reference to the JCheckBox in case the calling method wants to do something with it later
        return checkBox;
    }

    /**
     * File picker row, meant for FtpStep only. A click casts the step to FtpStep, so any other
     * step type throws ClassCastException. Width is fixed at 200.
     */
    protected JTextField loadFileSelectionField(String name) throws Exception {
        PropertyDescriptor propertyDescriptor = this._propertiesByName.get(name.toLowerCase());
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        //Make a label with the name
        JLabel nameLabel = new JLabel();
        nameLabel.setText(propertyDescriptor.getDisplayName());
        panel.add(nameLabel);
        // Get the value using reflection
        Method readMethod = propertyDescriptor.getReadMethod();
        Object value = readMethod.invoke(this._projectStep);
        if (value instanceof String[]) {
            value = String.join(", ", (String[])value);
        }
        // Get the method for updating
        Method writeMethod = propertyDescriptor.getWriteMethod();
        // Create a field for it to be put into
        JTextField valueField = new JTextField();
        valueField.setSize(200, 20);
        valueField.setPreferredSize(valueField.getSize());
        // Set the found data into the field
        if (null != value) {
            valueField.setText(value.toString());
        }
        valueField.setEditable(null != writeMethod);
        // Update values if possible
        
        valueField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                warn();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                warn();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                warn();
            }

            public void warn() {
                try {
                    Method method = propertyDescriptor.getWriteMethod();
                    method.invoke(_projectStep, valueField.getText());

                    Method readMethod = propertyDescriptor.getReadMethod();
                    Object returnObject = readMethod.invoke(_projectStep);
                    System.out.println("returnObject = " + returnObject);

                } catch (Exception ex) {
                    Logger.getLogger(ProjectStepPanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

        });
        valueField.addMouseListener(new MouseListener() {

            @Override
            public void mouseClicked(MouseEvent e) {
                FtpStep ftpStep = (FtpStep) _projectStep;
                JFileChooser fileChooser = new JFileChooser();
                // JFileChooser opens in the parent folder when given a file, so the chooser starts
                // beside the current file. A path that no longer exists is ignored.
                if (null != ftpStep._absoluteFile) {
                    File currentFile = new File(ftpStep._absoluteFile);
                    if (currentFile.exists()) {
                        fileChooser.setCurrentDirectory(currentFile);
                    }
                }
                if (JFileChooser.APPROVE_OPTION == fileChooser.showOpenDialog(null)) {
                    File selectedFile = fileChooser.getSelectedFile();
                    // setText fires the document listener, so the property setter receives only
                    // the file name, while the full path goes to setAbsoluteFilePath.
                    valueField.setText(selectedFile.getName());
                    ftpStep.setAbsoluteFilePath(selectedFile.getPath());
                    try {
                        byte[] fileContentBytes = FileUtils.readAllBytes(selectedFile.getPath());
                        // MD5 of the whole file, 16 bytes, stored as upper-case hex. If reading
                        // fails, the old MD5 stays even though the name and path were already
                        // updated.
                        MessageDigest md = MessageDigest.getInstance("MD5");
                        md.update(fileContentBytes);
                        byte[] digest = md.digest();
                        String newMd5String = HexUtils.bytesToHex(digest).toUpperCase();
                        ftpStep.setMd5(newMd5String);
                    } catch (NoSuchAlgorithmException ex) {
                        Logger.getLogger(ProjectStepPanel.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IOException ex) {
                        Logger.getLogger(ProjectStepPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }
            }

            @Override
            public void mousePressed(MouseEvent e) {

            }

            @Override
            public void mouseReleased(MouseEvent e) {
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }

        });
        // Add the field to the panel
        panel.add(valueField);
        // Add the panel to the ProjectStep panel
        add(panel);
        // Return reference to the JTextField in case the calling method wants to do
        // something with it later
        return valueField;
    }

}
