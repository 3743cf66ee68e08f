/*
 * Shows a devices CSV file as an editable, reorderable stack of device panels, and saves it or
 * publishes it to a chosen JNIOR. The constructor builds the toolbar, hooks a listener on the list
 * model, and then parses the file, so every parsed device arrives in the model and gets its panel
 * through that listener. Each device is stored with a cloned snapshot taken at load or write time.
 * Comparing the live devices with these snapshots decides whether Save is enabled. Saving writes a
 * fixed nine-column layout that the loader reads back by column position.
 */
package com.lanlarex.supporter.cinema;

import com.lanlarex.janoslib.net.beacon.JniorInfo;
import com.lanlarex.janoslib.utils.FileUtils;
import com.lanlarex.janoslib.utils.PathUtils;
import com.lanlarex.janoslib.utils.ResourceUtils;
import com.lanlarex.janoslib.utils.StringUtils;
import com.lanlarex.supporter.Constants;
import com.lanlarex.supporter.NotificationCollection;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.cinema.devices.DeviceInfo;
import com.lanlarex.supporter.jrget.DescendingDateFileChooser;
import com.lanlarex.supporter.ui.dialogs.JniorSelectionDialog;
import com.lanlarex.supporter.ui.toasts.InProgressMessageToast;
import com.lanlarex.supporter.ui.toasts.MessageToast;
import com.lanlarex.supporter.ui.toasts.ToastNotifications;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.filechooser.FileFilter;

public class DevicesPane extends JPanel {

    /**
     * The single source of device order; every insertion or removal is mirrored into devicesPanel
     * by the listener added in addModelDataListener.
     */
    private final DefaultListModel<Device> _deviceModel = new DefaultListModel<>();
    /**
     * Null when the panel was opened from the bundled template or from a file under the temp
     * directory, which keeps Save disabled until Save As picks a real location.
     */
    private String _deviceFilePath;
    /**
     * Only set for files under the temp directory, so getName and Save As can still show a name
     * while _deviceFilePath is null.
     */
    private String _deviceFileName;
    /**
     * Cached result of the last areDevicesValid call; updateButtons uses it to enable Save As.
     */
    private boolean _valid;
    /**
     * Set by save and Save As, and read right afterwards by publish to decide whether the upload
     * may go ahead.
     */
    private boolean _deviceFileSaved;
    /**
     * Maps each live device to a clone taken when it was loaded or last written; updateSaveButton
     * compares the two to detect unsaved edits.
     */
    private final HashMap<Device, Device> _savedDevicesHashMap = new HashMap<>();


    /**
     * Registers the model listener before loading so that each device added during parsing gets
     * its panel. The first updateButtons runs on an empty model, which counts as valid and enables
     * Save As.
     */
    public DevicesPane(String deviceFilePath) {
        initComponents();
        updateButtons();
        jScrollPane1.getVerticalScrollBar().setUnitIncrement(16);
        jScrollPane1.getHorizontalScrollBar().setUnitIncrement(16);

        addModelDataListener();

        loadDeviceFile(deviceFilePath);
    }

    @SuppressWarnings("unused")
    public String getDeviceFilePath() {
        return _deviceFilePath;
    }

    @Override
    public final String getName() {
        // Prefers the name from the full path; for temp files it falls back to the stored name.
        // For the template neither field is set, so the result is null.
        if (null != _deviceFilePath) {
            return new File(_deviceFilePath).getName();
        }
        return _deviceFileName;
    }

    private void addModelDataListener() {
        _deviceModel.addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
                // Walks every row, not just the inserted interval, because an insertion shifts the
                // first and last positions. Panels are inserted in ascending order, so
                // getComponent(i) always finds a panel. For example, adding a fourth device
                // re-enables Move Down on the old third row and disables it on the new last row.
                for (int i = 0; i < _deviceModel.size(); i++) {
                    if (e.getIndex0() <= i && i <= e.getIndex1()) {
                        Device device = _deviceModel.get(i);
                        devicesPanel.add(getDevicePanel(device, i), i);
                    }
                    DevicePanel devicePanel = (DevicePanel) devicesPanel.getComponent(i);
                    devicePanel.setMoveUpEnabled(0 != i);
                    devicePanel.setMoveDownEnabled(_deviceModel.size() > i + 1);
                }
                devicesPanel.updateUI();
                updateSaveButton();
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
                // Remove the panels first so the remaining ones are updated at their new positions
                for (int i = e.getIndex1(); i >= e.getIndex0(); i--) {
                    if (i < devicesPanel.getComponentCount()) {
                        devicesPanel.remove(i);
                    }
                }
                // Re-applies the move flags to every remaining panel. After removing the last of
                // three rows, for instance, the new second row loses Move Down.
                for (int i = 0; i < devicesPanel.getComponentCount(); i++) {
                    DevicePanel devicePanel = (DevicePanel) devicesPanel.getComponent(i);
                    devicePanel.setMoveUpEnabled(0 != i);
                    devicePanel.setMoveDownEnabled(_deviceModel.size() > i + 1);
                }
                devicesPanel.updateUI();
                updateSaveButton();
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
            }
        });
    }

    private void updateButtons() {
        // Recomputes _valid from the current model before using it.
        areDevicesValid();
        saveAsButton.setEnabled(_valid);
    }

    private void loadDeviceFile(String deviceFilePath) {
        // With no file given, the bundled template is extracted to the temp directory and parsed.
        // Because _deviceFilePath stays null, the template itself can never be overwritten.
        if (null == deviceFilePath) {
            try {
                File tempTemplateFile = new File(PathUtils.combine(Constants.TEMP_DIRECTORY, "template_devices.csv"));
                ResourceUtils.extractResource("/resources/template_devices.csv", tempTemplateFile);
                deviceFilePath = tempTemplateFile.getPath();

                // Disable modifying the template file
                saveButton.setEnabled(false);

            } catch (IOException ex) {
                Logger.getLogger(MacroPane.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            // If the file isn't in the temp directory, let's set the _deviceFilePath
            Path path = Paths.get(Constants.TEMP_DIRECTORY);
            // A plain string prefix test against the temp directory; a matching file is treated as
            // a working copy, so only its name is kept.
            if (!deviceFilePath.startsWith(path.toString())) {
                _deviceFilePath = deviceFilePath;
            } else {
                _deviceFileName = new File(deviceFilePath).getName();
            }
        }

        try {
            String devicesFileContents = FileUtils.readAllText(deviceFilePath);
            boolean loadDevices = false;
            // Lines written by this class end in \r\n. Splitting on \n leaves a trailing \r on the
            // last field, which trim() removes.
            String[] lines = StringUtils.split(devicesFileContents, "\n");
            for (int i = 0; i < lines.length; i++) {

                String line = lines[i];
                System.out.println("line = " + line);
                String[] fields = StringUtils.split(line, ",");
                if (0 == fields.length) {
                    continue;
                }

                // Rows before the one whose first field is "Device Name" (case-insensitive), such
                // as the "Devices,,,,,,,," banner, are skipped; every row after it is parsed as a
                // device.
                if ("device name".equalsIgnoreCase(fields[0])) {
                    loadDevices = true;
                } else if (loadDevices) {
                    // Columns are read by position: 0 name, 1 type, 2 IP, 3 serial or Ethernet
                    // port, 4 baud, 5 data bits, 6 stop bits, 7 parity, 8 termination string.
                    String deviceTypeString = fields[1].trim();
                    Device device = new Device(fields[0].trim(), deviceTypeString);
                    device.setIpAddress(fields[2].trim());
                    String baudRateString = fields[4].trim();
                    // A non-empty baud column marks a serial device whose column 3 is the serial
                    // port; otherwise column 3 is the Ethernet port.
                    if (!"".equals(baudRateString)) {
                        device.setSerialPort(fields[3].trim());
                        device.setBaudRate(baudRateString);
                        device.setDataBits(fields[5].trim());
                        device.setStopBits(fields[6].trim());
                        device.setParity(fields[7].trim());
                    } else {
                        String ethernetPortString = fields[3].trim();
                        device.setEthernetPort(ethernetPortString);
                    }
                    device.setTerminationString(fields[8].trim());

                    // The snapshot is taken before the listener is attached and the device is
                    // added, so a freshly loaded file starts with Save disabled.
                    _savedDevicesHashMap.put(device, device.clone());
                    addPropertyChangeListenerForDevice(device);
                    _deviceModel.addElement(device);
                }
            }
        } catch (Exception ex) {
            // A short row throws on a missing column and lands here. Devices parsed before that
            // row stay in the model, and the rest of the file is skipped.
            NotificationCollection.addError("Error reading devices file: " + deviceFilePath, ex);
        }

    }

    private void updateSaveButton() {
        // Without a real path there is nothing to overwrite, so Save stays off and the user must
        // use Save As.
        if (null == _deviceFilePath) {
            saveButton.setEnabled(false);
            return;
        }

        // A count mismatch alone means a device was added or removed. For example, three devices
        // against two snapshots after an add.
        boolean saveNeeded = (_deviceModel.getSize() != _savedDevicesHashMap.size());

        // See if we have any devices that
        // don't exist in the hash map
        for (int i = 0; i < _deviceModel.getSize(); i++) {
            Device device = _deviceModel.get(i);
            if (!_savedDevicesHashMap.containsKey(device)) {
                saveNeeded = true;
                break;
            }
        }

        // No changes yet, lets see if any
        // existing devices have changed.
        if (!saveNeeded) {
            // Each device found in the map is compared with its snapshot through Device.equals, so
            // an edited property makes a save necessary.
            for (int i = 0; i < _deviceModel.getSize(); i++) {
                Device device = _deviceModel.get(i);
                if (_savedDevicesHashMap.containsKey(device)) {
                    Device savedDevice = _savedDevicesHashMap.get(device);
                    if (!device.equals(savedDevice)) {
                        saveNeeded = true;
                        break;
                    }
                } else {
                    saveNeeded = true;
                }
            }
        }

        // Enable the save button only when a save is needed
        saveButton.setEnabled(saveNeeded);
    }

    private DevicePanel getDevicePanel(Device device, int index) {
        DevicePanel devicePanel = new DevicePanel(device);
        devicePanel.addActionListener((e) -> {
            DevicePanel devicePanel1 = (DevicePanel) e.getSource();
            Device clickedDevice = devicePanel1.getDevice();
            // The index is taken before removal, so the device is reinserted one place above or
            // below where it was. For example, moving up from index 2 removes it at 2 and re-adds
            // it at 1, which fires one removal and one insertion event. Move Up is disabled on row
            // 0 and Move Down on the last row, so the target index stays in range.
            int indexOfDevice = _deviceModel.indexOf(device);
            switch (e.getActionCommand()) {
                case "RemoveDevice":
                    _deviceModel.removeElement(clickedDevice);
                    break;
                case "MoveDeviceUp":
                    _deviceModel.removeElement(clickedDevice);
                    _deviceModel.add(indexOfDevice - 1, clickedDevice);
                    devicesPanel.updateUI();
                    break;
                case "MoveDeviceDown":
                    _deviceModel.removeElement(clickedDevice);
                    _deviceModel.add(indexOfDevice + 1, clickedDevice);
                    devicesPanel.updateUI();
                    break;
                default:
                    break;
            }
        });
        return devicePanel;

    }

    /**
     * Uses &= instead of a short-circuit test, so validate() runs on every device even after one
     * fails. An empty list counts as valid.
     */
    public boolean areDevicesValid() {
        boolean valid = true;
        for (int i = 0; i < _deviceModel.size(); i++) {
            Device device = _deviceModel.getElementAt(i);
            valid &= device.validate();
        }
        _valid = valid;
        return valid;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new JPanel();
        jToolBar1 = new JToolBar();
        saveButton = new JButton();
        saveAsButton = new JButton();
        publishButton = new JButton();
        addDeviceButton = new JButton();
        jScrollPane1 = new JScrollPane();
        jPanel2 = new JPanel();
        devicesPanel = new JPanel();

        setLayout(new BorderLayout());

        jPanel1.setPreferredSize(new Dimension(407, 34));
        jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 3));

        jToolBar1.setRollover(true);

        saveButton.setIcon(new ImageIcon(getClass().getResource("/resources/disk.png"))); // NOI18N
        saveButton.setText("Save");
        saveButton.setEnabled(false);
        saveButton.setFocusable(false);
        saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(saveButton);

        saveAsButton.setIcon(new ImageIcon(getClass().getResource("/resources/disk_multiple.png"))); // NOI18N
        saveAsButton.setText("Save As...");
        saveAsButton.setFocusable(false);
        saveAsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        saveAsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveAsButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(saveAsButton);

        publishButton.setIcon(new ImageIcon(getClass().getResource("/resources/application_go.png"))); // NOI18N
        publishButton.setText("Publish");
        publishButton.setFocusable(false);
        publishButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        publishButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                publishButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(publishButton);

        addDeviceButton.setIcon(new ImageIcon(getClass().getResource("/resources/add.png"))); // NOI18N
        addDeviceButton.setText("Add Device");
        addDeviceButton.setFocusable(false);
        addDeviceButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        addDeviceButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addDeviceButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(addDeviceButton);

        jPanel1.add(jToolBar1);

        add(jPanel1, BorderLayout.NORTH);

        jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));

        devicesPanel.setLayout(new GridLayout(0, 1));
        jPanel2.add(devicesPanel);

        jScrollPane1.setViewportView(jPanel2);

        add(jScrollPane1, BorderLayout.CENTER);
    } // </editor-fold>//GEN-END:initComponents

    /**
     * Adds the device before attaching its listener. Any property change after that re-runs
     * updateSaveButton. The new device has no snapshot, so Save lights up when the file has a real
     * path.
     */
    private void addDeviceButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addDeviceButtonActionPerformed
        String deviceName = getDeviceName();
        Device device = new Device(deviceName, "");

        _deviceModel.addElement(device);
        addPropertyChangeListenerForDevice(device);
    }//GEN-LAST:event_addDeviceButtonActionPerformed

    private void addPropertyChangeListenerForDevice(Device device) {
        device.addPropertyChangeListener((propertyEvent) -> {
            updateSaveButton();
        });
    }

    /**
     * Tries New_Device_1, New_Device_2 and so on, ignoring case, until no device has the name. For
     * example, with New_Device_1 and new_device_2 present it returns New_Device_3.
     */
    private String getDeviceName() {
        int index = 1;
        String newDeviceName;
        for (; ; ) {
            newDeviceName = "New_Device_" + index;

            boolean isUsed = false;
            // Let's search to see if any of the devices
            // already have this name.
            for (int i = 0; i < _deviceModel.getSize(); i++) {
                Device device = _deviceModel.get(i);
                if (device.getName().equalsIgnoreCase(newDeviceName)) {
                    isUsed = true;
                    break;
                }
            }

            if (!isUsed) {
                break;
            }
            index++;
        }
        return newDeviceName;
    }

    private void save(ActionEvent evt) {
        boolean deviceFileChanged = false;
        // Cleared first so that a rejected or failed save leaves publish with false.
        _deviceFileSaved = false;

        if (!areDevicesValid()) {
            JOptionPane.showMessageDialog(null, "There are invalid devices in your configuration.  Complete the configuration and try to save again.", "Invalid Devices", JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (null != _deviceFilePath) {
            try {
                File deviceFile = new File(_deviceFilePath);
                // The model is first written to a same-named file in the temp directory. The real
                // file is replaced only when the two MD5 digests differ, so an unchanged
                // configuration leaves the file on disk untouched and shows no toast.
                String tempDeviceFilePath = String.format("%s/%s", SupporterMain.getTempDirectory(), deviceFile.getName());
                saveDeviceFile(tempDeviceFilePath);

                String tempMd5 = FileUtils.getFileMd5(tempDeviceFilePath);
                String loadedDeviceFileMd5 = FileUtils.getFileMd5(_deviceFilePath);

                if (!tempMd5.equalsIgnoreCase(loadedDeviceFileMd5)) {
                    FileUtils.copyfile(new File(tempDeviceFilePath), 0, deviceFile, 0);
                    deviceFileChanged = true;
                }

                _deviceFileSaved = true;

                // Disable the save button now that we've saved
                saveButton.setEnabled(false);
            } catch (NoSuchAlgorithmException | IOException ex) {
                Logger.getLogger(DevicesPane.class.getName()).log(Level.SEVERE, null, ex);
                // Emptying the snapshots makes the size check in updateSaveButton report a change
                // for any non-empty list, so Save stays available for a retry.
                _savedDevicesHashMap.clear();
                updateSaveButton();
                NotificationCollection.addError("Error saving devices file: " + _deviceFilePath, ex);
            }
        } else {
            // Files with no real path go through Save As, which prompts for a location.
            saveAsButtonActionPerformed(evt);
        }

        if (deviceFileChanged) {
            MessageToast messageToast = new MessageToast(this.getName() + " saved!");
            messageToast.setMessageType(MessageToast.SUCCESS_MESSAGE);
            ToastNotifications.getInstance().display(messageToast);
        }
    }

    private void saveButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
        save(evt);
    }//GEN-LAST:event_saveButtonActionPerformed

    private void saveAsButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveAsButtonActionPerformed
        if (!areDevicesValid()) {
            JOptionPane.showMessageDialog(null, "There are invalid devices in your configuration.  Complete the configuration and try to save again.", "Invalid Devices", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The suggested name is the current path, the temp file name, or "devices_" when neither
        // is known, as with the template.
        String filePath = "devices_";
        if (null != _deviceFilePath) {
            filePath = _deviceFilePath;
        } else if (null != _deviceFileName) {
            filePath = _deviceFileName;
        }

        DescendingDateFileChooser fileChooser = new DescendingDateFileChooser();
        fileChooser.setCurrentDirectory(new File(Constants.CINEMA_FILES_FOLDER));
        fileChooser.setSelectedFile(new File(new File(filePath).getName()));
        // Drops the chooser's first built-in filter, normally "All Files", so only the devices
        // filter below is offered.
        fileChooser.removeChoosableFileFilter(fileChooser.getChoosableFileFilters()[0]);
        fileChooser.addChoosableFileFilter(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.isDirectory()) {
                    return true;
                }
                // Allow only devices files
                String name = file.getName();
                // The listing filter checks the devices_ prefix case-sensitively, while the check
                // after selection ignores case.
                return (file.getName().startsWith("devices_") && name.endsWith(".csv"));
            }

            @Override
            public String getDescription() {
                return "Devices Files";
            }
        });

        // Show the dialog, and if the user selected
        // cancel, then return
        if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            // We have to force the .csv in case for some
            // reason when showing the save dialogue
            // it doesn't honor the filter and always
            // assumes All Files
            File file = fileChooser.getSelectedFile();
            if (!file.getName().toLowerCase().endsWith(".csv")) {
                file = new File(file.getPath() + ".csv");
            }

            // Make sure that the file name is valid
            if (file.getName().toLowerCase().startsWith("devices_") && file.getName().toLowerCase().endsWith(".csv")) {

                _deviceFileSaved = saveDeviceFile(file.getPath());
                if (_deviceFileSaved) {
                    String oldFilePath = _deviceFilePath;
                    // After a successful Save As, this file becomes the pane's target. The "title"
                    // property change lets a listening container rename its tab when the path
                    // actually changes.
                    _deviceFilePath = file.getPath();
                    if (null == oldFilePath || !oldFilePath.equals(_deviceFilePath)) {
                        super.firePropertyChange("title", oldFilePath, _deviceFilePath);
                    }
                    updateButtons();
                }
            } else {
                JOptionPane.showMessageDialog(null, "Invalid file name. Please follow the devices_*.csv file pattern");
            }
        }


    }//GEN-LAST:event_saveAsButtonActionPerformed

    private void publishButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_publishButtonActionPerformed
        // Saves first, so that only a file written successfully to disk is uploaded. A null event
        // is fine because Save As ignores the event object.
        saveButtonActionPerformed(null);
        if (_deviceFileSaved) {
            JniorInfo jniorInfo = getSelectedJnior();
            if (null != jniorInfo) {
                // Sends the saved file to the root directory of the chosen JNIOR. The filename
                // filter limits the publisher to names starting with "devices" and ending in .csv,
                // in any case.
                CinemaFilePublisher cinemaFilePublisher = new CinemaFilePublisher(jniorInfo, _deviceFilePath, "/");
                cinemaFilePublisher.setTitle("Remote Device Publisher");
                cinemaFilePublisher.setFilenameFilter((dir, name) -> {
                    name = name.toLowerCase();
                    return name.startsWith("devices") && name.endsWith(".csv");
                });

                InProgressMessageToast inProgressMessageToast = new InProgressMessageToast(cinemaFilePublisher);
                ToastNotifications.getInstance().display(inProgressMessageToast);
                // The progress toast is registered before the publisher starts, so it can follow
                // the upload from the beginning.
                cinemaFilePublisher.start();
            }
        }
    }//GEN-LAST:event_publishButtonActionPerformed

    /**
     * Allows a single selection and returns the first selected JNIOR, or null when the dialog
     * closes with nothing chosen.
     */
    private JniorInfo getSelectedJnior() {
        JniorSelectionDialog jniorSelectionDialog = new JniorSelectionDialog(SupporterMain.getMainFrame(), true);
        jniorSelectionDialog.setSelectionType(ListSelectionModel.SINGLE_SELECTION);
        jniorSelectionDialog.setVisible(true);
        if (0 < jniorSelectionDialog.getSelectedJniors().length) {
            return jniorSelectionDialog.getSelectedJniors()[0];
        }
        return null;
    }

    private boolean saveDeviceFile(String filepath) {
        File file = new File(filepath);
        File bakFile = new File(file.getPath() + ".bak");

        try {

            // Any older .bak is removed first so the current file can be renamed to it. The rename
            // result is only printed, so the write goes ahead either way.
            if (bakFile.exists()) {
                bakFile.delete();
            }
            boolean renamed = file.renameTo(bakFile);
            System.out.println("renamed = " + renamed);

            writeDeviceFile(file);

            boolean fileSaveNeeded = true;
            if (file.exists()) {
            }

            return true;
        } catch (Exception ex) {
            NotificationCollection.addError("Error saving macro file", ex);
            return false;
        }
    }

    private void writeDeviceFile(File file) throws IOException {

        try {
            // Snapshots are cleared up front and rebuilt only after the bytes are written. If the
            // write throws, the map stays empty and every device counts as unsaved.
            _savedDevicesHashMap.clear();

            StringBuilder fileContentsBuilder = new StringBuilder();
            fileContentsBuilder.append("Devices,,,,,,,,");
            fileContentsBuilder.append("\r\n");
            fileContentsBuilder.append(",,,,,,,,");
            fileContentsBuilder.append("\r\n");

            fileContentsBuilder.append("Device Name,Type,IP Address,Port,Baud,Data Bits,Parity,Stop Bits,Termination String");
            fileContentsBuilder.append("\r\n");

            for (int i = 0; i < _deviceModel.size(); i++) {
                Device device = _deviceModel.getElementAt(i);

                DeviceInfo deviceInfo = DeviceInfo.getByName(device.getType());

                String deviceType = device.getType();
                // Any type name starting with "barco series", in any case, is written as plain
                // "BARCO". Reloading the file then yields that type.
                if (deviceType.toLowerCase().startsWith("barco series")) {
                    deviceType = "BARCO";
                }

                // Every row has nine fields. An Ethernet row looks like
                // name,type,ip,port,,,,,term; a serial row looks like
                // name,type,,serialPort,baud,dataBits,stopBits,parity,term. The empty baud column
                // on Ethernet rows is what the loader uses to tell the two apart.
                String deviceLine = String.format("%s,%s", device.getName(), deviceType);
                if (DeviceInfo.ETHERNET == deviceInfo.getDeviceType()) {
                    deviceLine = String.format("%s,%s,%s,,,,,", deviceLine, device.getIpAddress(), device.getEthernetPort());
                } else {
                    deviceLine = String.format("%s,,%s,%s,%s,%s,%s,", deviceLine, device.getSerialPort(), device.getBaudRate(), device.getDataBits(), device.getStopBits(), device.getParity());
                }
                deviceLine += String.format("%s\r\n", device.getTerminationString());

                fileContentsBuilder.append(deviceLine);
            }
            FileUtils.writeAllBytes(file.getPath(), fileContentsBuilder.toString().getBytes());


            // Add the devices again (with a clone) so we
            // know the differences between them.
            for (int i = 0; i < _deviceModel.size(); i++) {
                Device device = _deviceModel.getElementAt(i);
                _savedDevicesHashMap.put(device, device.clone());
            }
        } catch (CloneNotSupportedException ex) {
            // Wraps the clone failure as IOException so callers have a single failure type to
            // handle.
            throw new IOException(ex);
        }
    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton addDeviceButton;
    private JPanel devicesPanel;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JToolBar jToolBar1;
    private JButton publishButton;
    private JButton saveAsButton;
    private JButton saveButton;
    // End of variables declaration//GEN-END:variables
}
