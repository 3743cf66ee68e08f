package com.lanlarex.supporter.cinema;

import com.lanlarex.janoslib.collections.NameValuePair;

import java.awt.FlowLayout;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Editor for one device: its type from the type list and a field for each of its settings. Edits
 * go straight to the Device.
 */
class DevicePane extends JPanel {
	private final Device _device;

	DevicePane(Device device) {
		super(new FlowLayout(FlowLayout.LEFT));
		_device = device;

		addField("Name", _device.getName(), _device::setName);

		DeviceTypeModel typeModel = new DeviceTypeModel();
		for (int i = 0; i < typeModel.getSize(); i++) {
			if (((NameValuePair) typeModel.getElementAt(i)).getName().equalsIgnoreCase(_device.getType())) {
				typeModel.setSelectedItem(typeModel.getElementAt(i));
			}
		}
		JComboBox<Object> typeComboBox = new JComboBox<>(typeModel);
		typeComboBox.addActionListener(e -> _device.setType(((NameValuePair) typeComboBox.getSelectedItem()).getName()));
		add(new JLabel("Type"));
		add(typeComboBox);

		addField("IP Address", _device.getIpAddress(), _device::setIpAddress);
		addField("Port", _device.getEthernetPort(), _device::setEthernetPort);
		addField("Serial Port", _device.getSerialPort(), _device::setSerialPort);
		addField("Baud", _device.getBaudRate(), _device::setBaudRate);
		addField("Data Bits", _device.getDataBits(), _device::setDataBits);
		addField("Parity", _device.getParity(), _device::setParity);
		addField("Stop Bits", _device.getStopBits(), _device::setStopBits);
		addField("Termination String", _device.getTerminationString(), _device::setTerminationString);
	}

	private void addField(String label, String value, Consumer<String> setter) {
		JTextField textField = new JTextField(value, 10);
		textField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				setter.accept(textField.getText());
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				setter.accept(textField.getText());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				setter.accept(textField.getText());
			}
		});
		add(new JLabel(label));
		add(textField);
	}
}
