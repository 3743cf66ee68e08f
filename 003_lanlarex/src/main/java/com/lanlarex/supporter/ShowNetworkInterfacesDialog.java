package com.lanlarex.supporter;

import com.lanlarex.janoslib.net.beacon.BeaconNetworkInterface;
import com.lanlarex.janoslib.utils.ExceptionUtils;

import java.awt.Frame;
import java.net.InterfaceAddress;
import java.net.SocketException;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Lists every beacon network interface with its addresses as plain text.
 */
public class ShowNetworkInterfacesDialog extends JDialog
{
	private JScrollPane jScrollPane1;
	private JTextPane txtPane;

	public ShowNetworkInterfacesDialog(java.awt.Frame parent, boolean modal)
	{
		super(parent, modal);
		StringBuilder stringBuffer = new StringBuilder();

		try
		{
			// Must run first, because txtPane is created there and used after the try.
			initComponents();

			ArrayList<BeaconNetworkInterface> beaconInterfaces = BeaconNetworkInterface.getBeaconInterfaces();

			for (BeaconNetworkInterface beaconNetworkInterface : beaconInterfaces)
			{
				stringBuffer.append(String.format("Network Interface: %s\n", beaconNetworkInterface.getNetworkInterface().getDisplayName()));

				ArrayList<InterfaceAddress> interfaceAddresses = beaconNetworkInterface.getInterfaceAddresses();
				for (int i = 0; i < interfaceAddresses.size(); i++)
				{
					InterfaceAddress interfaceAddress = interfaceAddresses.get(i);
					stringBuffer.append(String.format("  IP Address %d: %s/%d\n", i + 1, interfaceAddress.getAddress().getHostAddress(), interfaceAddress.getNetworkPrefixLength()));
				}
			}
		}
		catch (SocketException ex)
		{
			stringBuffer.append(ex.getMessage());
			stringBuffer.append("\n");
			stringBuffer.append(ExceptionUtils.getStackTrace(ex));
		}

		txtPane.setText(stringBuffer.toString());
	}

	private void initComponents()
	{
		jScrollPane1 = new JScrollPane();
		txtPane = new JTextPane();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Network Interfaces");

		jScrollPane1.setViewportView(txtPane);

		getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

		pack();
	}
}
