/*
 * Builds a Swing panel that shows and edits backup settings held as static state in
 * BackupServicesConfig: an enabled checkbox, a time-of-day window, an interval choice and three
 * exclusion lists. The constructor first lays out every widget with initComponents, then
 * loadConfig swaps in the interval model and the exclusion list models filled from config; the
 * order matters because those models replace ones initComponents installs. Each time the panel is
 * made visible, formComponentShown copies the enabled flag into the checkbox and enables or
 * disables the interval row to match. Toggling the checkbox and picking an interval write back to
 * BackupServicesConfig at once.
 */
package com.lanlarex.supporter.ui.properties;

import com.lanlarex.janoslib.collections.NameValuePair;
import com.lanlarex.supporter.config.BackupServicesConfig;

import java.awt.Component;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;

/**
 * Panel for configuring backup services.
 */
public class BackupPropertiesPanel extends JPanel {

    /**
     * Creates new form BackupPropertiesPanel
     */
    public BackupPropertiesPanel() {
        // Must run first, because loadConfig and loadExclusions call setModel on fields that stay
        // null until initComponents creates them.
        initComponents();
        // The enabled flag is not read here; the checkbox is synced from config only in
        // formComponentShown, so it stays unchecked until the panel is first shown.
        loadConfig();
    }


    /**
     * Fills the interval drop-down from config and then, through loadExclusions, the three
     * exclusion lists; in this class it is called once, from the constructor.
     */
    private void loadConfig(){
        // This replaces the String model set in initComponents. The interval action handler casts
        // the selected item to NameValuePair, so this model has to be in place before the user can
        // pick an entry. The entry holding the configured interval is selected before the model is
        // attached, so no action event writes it back; with no such entry the first stays selected.
        BackupIntervalModel backupIntervalModel = new BackupIntervalModel();
        // Read once and compared with exact double equality below, which works because every entry
        // value (0.5, 1, 2, 12, 24, 168, 336) is exactly representable, so a config value of 24.0
        // matches the one-day entry.
        double backupIntervalInHours = BackupServicesConfig.getBackupIntervalInHours();
        // The loop does not stop at a match; the entries are distinct, so at most one is selected,
        // but if two shared a value the later one would win.
        for (int i = 0; i < backupIntervalModel.getSize(); i++) {
            NameValuePair nameValuePair = (NameValuePair) backupIntervalModel.getElementAt(i);
            // Values are boxed as Integer or Double, so both sides go through Number.doubleValue:
            // Integer 24 becomes 24.0 and equals the config value, while a value that is not a
            // Number would throw ClassCastException.
            if (((Number) nameValuePair.getValue()).doubleValue() == backupIntervalInHours) {
                backupIntervalModel.setSelectedItem(nameValuePair);
            }
        }
        intervalInHoursDropDown.setModel(backupIntervalModel);


        loadExclusions();
    }

    /**
     * Replaces each of the three JList models that initComponents filled with fixed strings by a
     * fresh DefaultListModel, then copies the matching config array into it. Each model is
     * attached before it is filled, so every addElement notifies its list directly. An empty array
     * leaves an empty list, and a null array would make the for-each throw NullPointerException.
     */
    private void loadExclusions(){
        DefaultListModel<String> exludedSerialNumbersModel = new DefaultListModel<>();
        excludedSerialNumberList.setModel(exludedSerialNumbersModel);
        // Serial numbers arrive as ints and are stored as their decimal text, so 1234 becomes
        // "1234", because the list model holds Strings.
        for(int excludedSerialNumber : BackupServicesConfig.getExcludedSerialNumbersArray()){
            exludedSerialNumbersModel.addElement(String.valueOf(excludedSerialNumber));
        }

        DefaultListModel<String> exludedHostnamesModel = new DefaultListModel<>();
        excludedHostnamesList.setModel(exludedHostnamesModel);
        for(String excludedHostname : BackupServicesConfig.getExcludedHostnameArray()){
            exludedHostnamesModel.addElement(excludedHostname);
        }

        DefaultListModel<String> exludedIpAddressesModel = new DefaultListModel<>();
        excludedIpAddressesList.setModel(exludedIpAddressesModel);
        for(String excludedIpAddress : BackupServicesConfig.getExcludedIpAddressArray()){
            exludedIpAddressesModel.addElement(excludedIpAddress);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        enabledPanel = new javax.swing.JPanel();
        backupEnabledCheckBox = new javax.swing.JCheckBox();
        validWindowPanel = new javax.swing.JPanel();
        validWindowLabel = new javax.swing.JLabel();
        validWindowStartHourSpinner = new javax.swing.JSpinner();
        hourSeparatorLabel = new javax.swing.JLabel();
        validWindowStartMinuteSpinner = new javax.swing.JSpinner();
        toLabel = new javax.swing.JLabel();
        validWindowEndHourComboBox = new javax.swing.JComboBox<String>();
        minuteSeparatorLabel = new javax.swing.JLabel();
        validWindowEndMinuteComboBox = new javax.swing.JComboBox<String>();
        validWindowEndPeriodComboBox = new javax.swing.JComboBox<String>();
        backupSettingsPanel = new javax.swing.JPanel();
        intervalLabel = new javax.swing.JLabel();
        intervalInHoursDropDown = new javax.swing.JComboBox<Object>();
        intervalSpinner = new javax.swing.JSpinner();
        exclusionsPanel = new javax.swing.JPanel();
        exclusionsLabel = new javax.swing.JLabel();
        serialNumberLabel = new javax.swing.JLabel();
        hostnameLabel = new javax.swing.JLabel();
        ipAddressLabel = new javax.swing.JLabel();
        serialNumberScrollPane = new javax.swing.JScrollPane();
        excludedSerialNumberList = new javax.swing.JList<String>();
        hostnameScrollPane = new javax.swing.JScrollPane();
        excludedHostnamesList = new javax.swing.JList<String>();
        ipAddressScrollPane = new javax.swing.JScrollPane();
        excludedIpAddressesList = new javax.swing.JList<String>();
        addSerialNumberButton = new javax.swing.JButton();
        addHostnameButton = new javax.swing.JButton();
        addIpAddressButton = new javax.swing.JButton();
        removeSerialNumberButton = new javax.swing.JButton();
        removeHostnameButton = new javax.swing.JButton();
        removeIpAddressButton = new javax.swing.JButton();

        // componentShown runs each time the panel is made visible, not at construction, so
        // formComponentShown is the only path that loads the enabled flag into the checkbox.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                formComponentShown(evt);
            }
        });
        // Stacks the three sub-panels top to bottom in the order they are added: enabledPanel,
        // backupSettingsPanel, then exclusionsPanel.
        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));

        enabledPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        backupEnabledCheckBox.setText("Backup Enabled");
        // An ItemListener also fires for programmatic setSelected calls, so when
        // formComponentShown changes the box to match config,
        // backupEnabledCheckBoxItemStateChanged runs and writes that same value back to
        // BackupServicesConfig.
        backupEnabledCheckBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                backupEnabledCheckBoxItemStateChanged(evt);
            }
        });
        enabledPanel.add(backupEnabledCheckBox);

        validWindowPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        validWindowLabel.setText("Define valid window");
        validWindowPanel.add(validWindowLabel);

        // The start hour is a 24-hour value from 0 to 23, stepping by 1 and starting at 0, while
        // the end time below is picked as a 12-hour value with an am/pm choice.
        validWindowStartHourSpinner.setModel(new javax.swing.SpinnerNumberModel(0, 0, 23, 1));
        validWindowStartHourSpinner.setPreferredSize(new java.awt.Dimension(48, 22));
        validWindowPanel.add(validWindowStartHourSpinner);

        hourSeparatorLabel.setText(":");
        validWindowPanel.add(hourSeparatorLabel);

        // Start minutes are limited to quarter hours, held as two-digit strings.
        validWindowStartMinuteSpinner.setModel(new javax.swing.SpinnerListModel(new String[] {"00", "15", "30", "45"}));
        validWindowStartMinuteSpinner.setPreferredSize(new java.awt.Dimension(48, 22));
        validWindowPanel.add(validWindowStartMinuteSpinner);

        toLabel.setText("to");
        validWindowPanel.add(toLabel);

        validWindowEndHourComboBox.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11" }));
        validWindowEndHourComboBox.setMinimumSize(new java.awt.Dimension(48, 22));
        validWindowEndHourComboBox.setPreferredSize(new java.awt.Dimension(48, 22));
        validWindowPanel.add(validWindowEndHourComboBox);

        minuteSeparatorLabel.setText(":");
        validWindowPanel.add(minuteSeparatorLabel);

        validWindowEndMinuteComboBox.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "00", "15", "30", "45" }));
        validWindowEndMinuteComboBox.setMinimumSize(new java.awt.Dimension(48, 22));
        validWindowEndMinuteComboBox.setPreferredSize(new java.awt.Dimension(48, 22));
        validWindowPanel.add(validWindowEndMinuteComboBox);

        validWindowEndPeriodComboBox.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "am", "pm" }));
        validWindowEndPeriodComboBox.setMinimumSize(new java.awt.Dimension(56, 22));
        validWindowEndPeriodComboBox.setPreferredSize(new java.awt.Dimension(56, 22));
        validWindowPanel.add(validWindowEndPeriodComboBox);

        // validWindowPanel is nested in enabledPanel rather than backupSettingsPanel, so
        // setPanelEnabled on backupSettingsPanel leaves the window controls enabled whatever the
        // checkbox says.
        enabledPanel.add(validWindowPanel);

        add(enabledPanel);

        backupSettingsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        intervalLabel.setText("Interval in Hours");
        backupSettingsPanel.add(intervalLabel);

        // The string items and index 5 set here are replaced when loadConfig installs a
        // BackupIntervalModel. The listener is added only after setSelectedIndex, so this
        // selection fires no action event; had it fired, the handler's cast of a String to
        // NameValuePair would fail.
        intervalInHoursDropDown.setModel(new javax.swing.DefaultComboBoxModel<Object>(new String[] { "30 minutes", "1 hour", "2 hours", "4 hours", "8 hours", "12 hours", "24 hours", "2 days", "7 days" }));
        intervalInHoursDropDown.setSelectedIndex(5);
        // Starts disabled; only setPanelEnabled, called when the panel is shown or the checkbox
        // changes, turns it on, and only when backups are enabled.
        intervalInHoursDropDown.setEnabled(false);
        intervalInHoursDropDown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                intervalInHoursDropDownActionPerformed(evt);
            }
        });
        backupSettingsPanel.add(intervalInHoursDropDown);

        // A date-based spinner starting at the current time, with no bounds, stepping by seconds
        // and showing only minutes and seconds.
        intervalSpinner.setModel(new javax.swing.SpinnerDateModel(new java.util.Date(), null, null, java.util.Calendar.SECOND));
        intervalSpinner.setEditor(new javax.swing.JSpinner.DateEditor(intervalSpinner, "mm:ss"));
        intervalSpinner.setRequestFocusEnabled(false);
        backupSettingsPanel.add(intervalSpinner);

        add(backupSettingsPanel);

        exclusionsPanel.setPreferredSize(new java.awt.Dimension(400, 280));

        exclusionsLabel.setText("Exlusions:");

        serialNumberLabel.setText("By Serial Number");

        hostnameLabel.setText("By Hostname");

        ipAddressLabel.setText("By IP Address");

        // These fixed five-item models show only until loadExclusions, run from the constructor,
        // replaces them with DefaultListModels filled from config.
        excludedSerialNumberList.setModel(new javax.swing.AbstractListModel<String>() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public String getElementAt(int i) { return strings[i]; }
        });
        serialNumberScrollPane.setViewportView(excludedSerialNumberList);

        excludedHostnamesList.setModel(new javax.swing.AbstractListModel<String>() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public String getElementAt(int i) { return strings[i]; }
        });
        hostnameScrollPane.setViewportView(excludedHostnamesList);

        excludedIpAddressesList.setModel(new javax.swing.AbstractListModel<String>() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public String getElementAt(int i) { return strings[i]; }
        });
        ipAddressScrollPane.setViewportView(excludedIpAddressesList);

        addSerialNumberButton.setText("Add");

        addHostnameButton.setText("Add");

        addIpAddressButton.setText("Add");

        removeSerialNumberButton.setText("Remove");

        removeHostnameButton.setText("Remove");

        removeIpAddressButton.setText("Remove");

        javax.swing.GroupLayout exclusionsPanelLayout = new javax.swing.GroupLayout(exclusionsPanel);
        exclusionsPanel.setLayout(exclusionsPanelLayout);
        // Lays out three columns of 138-pixel-wide controls for serial number, hostname and IP
        // address, each with a label, a list and Add and Remove buttons. The outer 0-to-576 gap
        // sits in a parallel group, so the panel's preferred width is at least 576 pixels whatever
        // the columns need.
        exclusionsPanelLayout.setHorizontalGroup(
            exclusionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 576, Short.MAX_VALUE)
            .addGroup(exclusionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(exclusionsPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(exclusionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(exclusionsLabel)
                        .addGroup(exclusionsPanelLayout.createSequentialGroup()
                            .addGroup(exclusionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addGroup(exclusionsPanelLayout.createSequentialGroup()
                                    .addGroup(exclusionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addComponent(serialNumberLabel, javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(serialNumberScrollPane, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 138, javax.swing.GroupLayout.PREFERRED_SIZE))
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addGroup(exclusionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(hostnameLabel)
                                        .addComponent(hostnameScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 138, javax.swing.GroupLayout.PREFERRED_SIZE)))
                                .addGroup(exclusionsPanelLayout.createSequentialGroup()
                                    .addGroup(exclusionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                        .addComponent(removeSerialNumberButton, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(addSerialNumberButton, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 138, javax.swing.GroupLayout.PREFERRED_SIZE))
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addGroup(exclusionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                        .addComponent(removeHostnameButton, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(addHostnameButton, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 138, javax.swing.GroupLayout.PREFERRED_SIZE))))
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(exclusionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(ipAddressLabel)
                                .addComponent(ipAddressScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 138, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGroup(exclusionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                    .addComponent(removeIpAddressButton, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(addIpAddressButton, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 138, javax.swing.GroupLayout.PREFERRED_SIZE)))))
                    .addContainerGap(144, Short.MAX_VALUE)))
        );
        // Lists are 123 pixels tall, the hostname and IP labels share a baseline, and the IP
        // column lines up with the bottom edge of the other two. The 0-to-281 gap sets the minimum
        // preferred height the same way the 576 gap sets the width.
        exclusionsPanelLayout.setVerticalGroup(
            exclusionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 281, Short.MAX_VALUE)
            .addGroup(exclusionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(exclusionsPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(exclusionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                        .addGroup(exclusionsPanelLayout.createSequentialGroup()
                            .addComponent(ipAddressScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 123, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
.addComponent(addIpAddressButton)
.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(removeIpAddressButton))
                        .addGroup(exclusionsPanelLayout.createSequentialGroup()
.addGroup(exclusionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                .addGroup(exclusionsPanelLayout.createSequentialGroup()
                                    .addComponent(exclusionsLabel)
.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(serialNumberLabel)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(serialNumberScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 123, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGroup(exclusionsPanelLayout.createSequentialGroup()
                                    .addGroup(exclusionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(hostnameLabel)
                                        .addComponent(ipAddressLabel))
.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(hostnameScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 123, javax.swing.GroupLayout.PREFERRED_SIZE)))
.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(exclusionsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addGroup(exclusionsPanelLayout.createSequentialGroup()
.addComponent(addSerialNumberButton)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(removeSerialNumberButton))
                                .addGroup(exclusionsPanelLayout.createSequentialGroup()
                                    .addComponent(addHostnameButton)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(removeHostnameButton)))))
                    .addContainerGap(-1, Short.MAX_VALUE)))
        );

        add(exclusionsPanel);
    }// </editor-fold>                        

    /**
     * Syncs the checkbox from config, then applies its state to backupSettingsPanel. The explicit
     * setPanelEnabled is needed because setSelected fires no item event when the value is
     * unchanged: on a first show with backups disabled, the box stays unchecked and only this call
     * disables the interval label and spinner.
     */
    private void formComponentShown(java.awt.event.ComponentEvent evt) {                                    
        backupEnabledCheckBox.setSelected(BackupServicesConfig.isEnabled());
        setPanelEnabled(backupSettingsPanel, backupEnabledCheckBox.isSelected());
    }                                   

    @SuppressWarnings("UnusedParameters")

    private void backupEnabledCheckBoxItemStateChanged(java.awt.event.ItemEvent evt) {
        // Writes to config on every selected-state change, so the enabled flag is saved as soon as
        // the box changes, with no separate apply step in this class.
        BackupServicesConfig.setEnabled(backupEnabledCheckBox.isSelected());
        setPanelEnabled(backupSettingsPanel, backupEnabledCheckBox.isSelected());
    }                                                 

    @SuppressWarnings("UnusedParameters")
    private void intervalInHoursDropDownActionPerformed(java.awt.event.ActionEvent evt) {
        // The cast holds only after loadConfig has replaced the initial String model, since every
        // item must be a NameValuePair; each new selection is saved immediately.
        final NameValuePair selectedNameValuePair = (NameValuePair) intervalInHoursDropDown.getSelectedItem();
        // interval values are a mix of Integer and Double
        BackupServicesConfig.setBackupIntervalInHours(((Number) selectedNameValuePair.getValue()).doubleValue());
    }

    /**
     * Sets the enabled state of a panel and of every direct child, descending into nested JPanels.
     * Only JPanels are entered, so a JScrollPane child is itself disabled but the list inside it
     * is not. For backupSettingsPanel this toggles intervalLabel, intervalInHoursDropDown and
     * intervalSpinner. A nested panel is set by the recursive call and again by the loop, both
     * with the same value. isEnabled is unboxed, so a null Boolean throws NullPointerException.
     */
    void setPanelEnabled(JPanel panel, Boolean isEnabled) {
        panel.setEnabled(isEnabled);

        final Component[] components = panel.getComponents();

        for (Component component : components) {
            if (component instanceof JPanel) {
                setPanelEnabled((JPanel) component, isEnabled);
            }
            component.setEnabled(isEnabled);
        }
    }

    // Variables declaration - do not modify                     
    private javax.swing.JButton addHostnameButton;
    private javax.swing.JButton addIpAddressButton;
    private javax.swing.JButton addSerialNumberButton;
    /**
     * The only panel toggled by the enabled checkbox; it holds the interval label, the drop-down
     * and the time spinner.
     */
    private javax.swing.JPanel backupSettingsPanel;
    /**
     * Mirrors BackupServicesConfig.isEnabled; it is loaded on show and saved on every change.
     */
    private javax.swing.JCheckBox backupEnabledCheckBox;
    private javax.swing.JPanel enabledPanel;
    /**
     * Shows the excluded hostnames copied from BackupServicesConfig by loadExclusions.
     */
    private javax.swing.JList<String> excludedHostnamesList;
    /**
     * Shows the excluded IP addresses copied from BackupServicesConfig by loadExclusions.
     */
    private javax.swing.JList<String> excludedIpAddressesList;
    /**
     * Shows excluded serial numbers as decimal strings built by loadExclusions.
     */
    private javax.swing.JList<String> excludedSerialNumberList;
    private javax.swing.JPanel exclusionsPanel;
    private javax.swing.JLabel exclusionsLabel;
    private javax.swing.JLabel hostnameLabel;
    private javax.swing.JScrollPane hostnameScrollPane;
    private javax.swing.JLabel hourSeparatorLabel;
    /**
     * Typed as Object so it can hold the String items from initComponents and later the
     * NameValuePair entries from BackupIntervalModel.
     */
    private javax.swing.JComboBox<Object> intervalInHoursDropDown;
    private javax.swing.JLabel intervalLabel;
    private javax.swing.JSpinner intervalSpinner;
    private javax.swing.JLabel ipAddressLabel;
    private javax.swing.JScrollPane ipAddressScrollPane;
    private javax.swing.JLabel minuteSeparatorLabel;
    private javax.swing.JButton removeHostnameButton;
    private javax.swing.JButton removeIpAddressButton;
    private javax.swing.JButton removeSerialNumberButton;
    private javax.swing.JLabel serialNumberLabel;
    private javax.swing.JScrollPane serialNumberScrollPane;
    private javax.swing.JLabel toLabel;
    private javax.swing.JComboBox<String> validWindowEndHourComboBox;
    private javax.swing.JComboBox<String> validWindowEndMinuteComboBox;
    private javax.swing.JComboBox<String> validWindowEndPeriodComboBox;
    private javax.swing.JLabel validWindowLabel;
    /**
     * Sits inside enabledPanel, so setPanelEnabled on backupSettingsPanel does not reach it.
     */
    private javax.swing.JPanel validWindowPanel;
    private javax.swing.JSpinner validWindowStartHourSpinner;
    private javax.swing.JSpinner validWindowStartMinuteSpinner;
    // End of variables declaration                   
}
