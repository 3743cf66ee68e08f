/*
 * Builds the Swing "Cinema" menu, whose items create, open locally or fetch from a chosen unit a
 * devices or macro CSV file and show each as a closable tab in the main window's tab pane. Local
 * opens go through a file chooser filtered by name, and first scan the open tabs so one path is
 * not opened twice. Remote opens ask for a unit, start a RemoteCinemaFileOpener per selected unit
 * with a lowercase name filter, show a progress toast, and add a tab from the downloaded copy once
 * the opener's result has completed. Both tab helpers add and select the pane, attach a
 * close-confirmation component and keep the tab title in step with the pane's file path.
 */
package com.lanlarex.supporter.cinema;

import com.lanlarex.janoslib.net.beacon.JniorInfo;
import com.lanlarex.supporter.Constants;
import com.lanlarex.supporter.NotificationCollection;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.jrget.DescendingDateFileChooser;
import com.lanlarex.supporter.ui.ActionableTabComponent;
import com.lanlarex.supporter.ui.dialogs.JniorSelectionDialog;
import com.lanlarex.supporter.ui.toasts.InProgressMessageToast;
import com.lanlarex.supporter.ui.toasts.ToastNotifications;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileFilter;

public class CinemaMenu extends JMenu
{
	/**
	 * Device items come first, then a separator, then the macro items, which add their own
	 * separator before the execution tool.
	 */
	public CinemaMenu()
	{
		super("Cinema");

		addDevicesMenuItems();
		super.addSeparator();
		addMacroMenuItems();
	}

	private void addDevicesMenuItems()
	{
		addCreateDevicesFile();
		addOpenLocalDeviceFile();
		addOpenRemoteDevicesFile();
	}

	private void addCreateDevicesFile()
	{
		final JMenuItem menuItem = new JMenuItem("Create Devices File");
		menuItem.addActionListener(e ->
		{
			// A null path gives a pane with no backing file, so the duplicate checks in the open
			// actions never match it.
			DevicesPane devicePane = new DevicesPane(null);
			addDevicePaneTab("New Devices", devicePane);
		});

		super.add(menuItem);
	}

	private void addOpenLocalDeviceFile()
	{
		final JMenuItem openLocalDevicesFileMenuItem = new JMenuItem("Open Local Devices File");
		openLocalDevicesFileMenuItem.addActionListener(e ->
		{
			DescendingDateFileChooser fileChooser = new DescendingDateFileChooser();
			fileChooser.setCurrentDirectory(new File(Constants.CINEMA_FILES_FOLDER));
			// The chooser's first filter is removed before the custom one is added, so the custom
			// filter is offered in place of whatever the chooser listed first.
			fileChooser.removeChoosableFileFilter(fileChooser.getChoosableFileFilters()[0]);
			fileChooser.addChoosableFileFilter(new FileFilter()
			{
				@Override
				public boolean accept(File file)
				{
					// Directories are accepted so the user can still browse into subfolders.
					if (file.isDirectory())
					{
						return true;
					}

					String name = file.getName();
					// This match is case-sensitive and needs the underscore: "devices_a.csv" is
					// listed, "Devices_a.csv" and "devices.csv" are not, while the remote filter
					// lowercases and drops the underscore.
					return file.getName().startsWith("devices_") && name.endsWith(".csv");
				}

				@Override
				public String getDescription()
				{
					return "Devices Files";
				}
			});

			int option = fileChooser.showOpenDialog(SupporterMain.getMainFrame());
			if (option == JFileChooser.APPROVE_OPTION)
			{
				File file = fileChooser.getSelectedFile();

				JTabbedPane rightTabPane = SupporterMain.getTabPane();
				// Every open tab is checked; a DevicesPane with the same path (ignoring case) is
				// selected instead of opening a second copy, and the action returns.
				for (Component component : rightTabPane.getComponents())
				{
					System.out.println("component = " + component);
					if (component instanceof DevicesPane)
					{
						DevicesPane devicePane = (DevicesPane) component;

						System.out.println("devicePane = " + devicePane);
						if (file.getPath().equalsIgnoreCase(devicePane.getDeviceFilePath()))
						{
							JOptionPane.showMessageDialog(SupporterMain.getMainFrame(),
								"The selected device file is already open.",
								"Already Open",
								JOptionPane.INFORMATION_MESSAGE);

							rightTabPane.setSelectedComponent(component);
							return;
						}
					}
				}

				DevicesPane devicePane = new DevicesPane(file.getPath());
				addDevicePaneTab(file.getName(), devicePane);
			}
		});

		super.add(openLocalDevicesFileMenuItem);
	}

	private void addOpenRemoteDevicesFile()
	{
		final JMenuItem openRemoteDevicesFileMenuItem = new JMenuItem("Open Remote Devices File");
		openRemoteDevicesFileMenuItem.addActionListener(e ->
		{
			// A null or empty selection, as when the dialog is dismissed, makes the action do
			// nothing.
			JniorInfo[] selectedJniors = getSelectedJniors();
			if (null != selectedJniors && 0 < selectedJniors.length)
			{
				for (final JniorInfo jniorInfo : selectedJniors)
				{
					final RemoteCinemaFileOpener remoteFileOpener = new RemoteCinemaFileOpener(jniorInfo);
					remoteFileOpener.setTitle("Remote Device File Opener");
					// The name is lowercased first, so "DEVICES.CSV" and "devices_lobby.csv" both
					// match.
					remoteFileOpener.setFilenameFilter((dir, name) ->
					{
						name = name.toLowerCase();
						return name.startsWith("devices") && name.endsWith(".csv");
					});

					// The toast is given the opener itself, so it can follow the same task whose
					// progress the listener below watches.
					final InProgressMessageToast inProgressMessageToast = new InProgressMessageToast(remoteFileOpener);
					ToastNotifications.getInstance().display(inProgressMessageToast);

					// The listener runs on every progress update but acts only once the opener's
					// result reports completion; a null local file means no tab is opened.
					remoteFileOpener.addProgressUpdateListener(e1 ->
					{
						//open the downloaded file in a tab on completion
						if (remoteFileOpener.getResult().hasCompleted())
						{
							try
							{
								File localTempDeviceFile = remoteFileOpener.getLocalFile();
								if (null != localTempDeviceFile)
								{
									String title = String.format("%s/%s", remoteFileOpener.getJniorInfo().IpAddress, localTempDeviceFile.getName());
									DevicesPane devicePane = new DevicesPane(localTempDeviceFile.getPath());
									addDevicePaneTab(title, devicePane);
								}
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
						}
					});
					// The opener is started only after its filter and listener are set, so no
					// update can arrive before the listener is registered.
					remoteFileOpener.start();
				}
			}
		});

		super.add(openRemoteDevicesFileMenuItem);
	}

	private void addMacroMenuItems()
	{
		addCreateMacroFile();
		addOpenLocalMacroFile();
		addOpenRemoteMacroFile();
		super.addSeparator();
		addMacroExecutionTool();
	}

	private void addCreateMacroFile()
	{
		final JMenuItem menuItem = new JMenuItem("Create Macro File");
		menuItem.addActionListener(e ->
		{
			try
			{
				// Unlike the devices action, building the new macro pane is guarded, and a failure
				// is recorded in the notification list instead of propagating.
				MacroPane macroPane = new MacroPane(null);
				addMacroPaneTab("New Macro File", macroPane);
			}
			catch (Exception ex)
			{
				NotificationCollection.addError("Error creating new Macro Tab", ex);
			}
		});
		super.add(menuItem);
	}

	private void addOpenLocalMacroFile()
	{
		final JMenuItem openLocalMacroFileMenuItem = new JMenuItem("Open Local Macro File");
		openLocalMacroFileMenuItem.addActionListener(e ->
		{
			DescendingDateFileChooser fileChooser = new DescendingDateFileChooser();
			// Here the first filter is removed before the folder is set, the reverse of the
			// devices action; the resulting chooser setup is the same.
			fileChooser.removeChoosableFileFilter(fileChooser.getChoosableFileFilters()[0]);
			fileChooser.setCurrentDirectory(new File(Constants.CINEMA_FILES_FOLDER));
			fileChooser.addChoosableFileFilter(new FileFilter()
			{
				@Override
				public boolean accept(File file)
				{
					if (file.isDirectory())
					{
						return true;
					}

					String name = file.getName();
					// Only names starting with "macro_" and ending ".csv", case-sensitively, are
					// listed.
					return file.getName().startsWith("macro_") && name.endsWith(".csv");
				}

				@Override
				public String getDescription()
				{
					return "Macro Files";
				}
			});

			int option = fileChooser.showOpenDialog(SupporterMain.getMainFrame());
			if (option == JFileChooser.APPROVE_OPTION)
			{
				File file = fileChooser.getSelectedFile();

				JTabbedPane rightTabPane = SupporterMain.getTabPane();
				for (Component component : rightTabPane.getComponents())
				{
					System.out.println("component = " + component);
					if (component instanceof MacroPane)
					{
						MacroPane macroPane = (MacroPane) component;
						// Same duplicate rule as for devices: a matching MacroPane path selects
						// the existing tab and stops the action.
						if (file.getPath().equalsIgnoreCase(macroPane.getMacroFilePath()))
						{
							JOptionPane.showMessageDialog(SupporterMain.getMainFrame(),
								"The selected macro file is already open.",
								"Already Open",
								JOptionPane.INFORMATION_MESSAGE);

							rightTabPane.setSelectedComponent(component);
							return;
						}
					}
				}

				MacroPane macroPane = new MacroPane(file.getPath());
				addMacroPaneTab(file.getName(), macroPane);
			}
		});

		super.add(openLocalMacroFileMenuItem);
	}

	private void addOpenRemoteMacroFile()
	{
		final JMenuItem openRemoteMacroFileMenuItem = new JMenuItem("Open Remote Macro File");
		openRemoteMacroFileMenuItem.addActionListener(e ->
		{
			JniorInfo[] selectedJniors = getSelectedJniors();
			if (null != selectedJniors && 0 < selectedJniors.length)
			{
				for (final JniorInfo jniorInfo : selectedJniors)
				{
					final RemoteCinemaFileOpener remoteFileOpener = new RemoteCinemaFileOpener(jniorInfo);
					remoteFileOpener.setTitle("Remote Macro File Opener");
					remoteFileOpener.setFilenameFilter((dir, name) ->
					{
						name = name.toLowerCase();
						// Lowercasing makes "Macro.CSV" and "macros.csv" both match.
						return name.startsWith("macro") && name.endsWith(".csv");
					});

					final InProgressMessageToast inProgressMessageToast = new InProgressMessageToast(remoteFileOpener);
					ToastNotifications.getInstance().display(inProgressMessageToast);

					remoteFileOpener.addProgressUpdateListener(e1 ->
					{
						//open the downloaded file in a tab on completion
						if (remoteFileOpener.getResult().hasCompleted())
						{
							try
							{
								File localTempMacroFile = remoteFileOpener.getLocalFile();
								if (null != localTempMacroFile)
								{
									String title = String.format("%s/%s", remoteFileOpener.getJniorInfo().IpAddress, localTempMacroFile.getName());
									MacroPane macroPane = new MacroPane(localTempMacroFile.getPath());
									addMacroPaneTab(title, macroPane);
								}
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
						}
					});
					remoteFileOpener.start();
				}
			}
		});

		super.add(openRemoteMacroFileMenuItem);
	}

	private void addMacroExecutionTool()
	{
		final JMenuItem menuItem = new JMenuItem("Macro Execution Uitlity");
		menuItem.addActionListener(e ->
		{
			// The dialog is created on the main frame with false as its second argument and shown
			// straight away; nothing waits for it to close.
			MacroExecutionDialog dialog = new MacroExecutionDialog(SupporterMain.getMainFrame(), false);
			dialog.show(true);
		});
		super.add(menuItem);
	}

	private JniorInfo[] getSelectedJniors()
	{
		// Whatever the dialog holds in getSelectedJniors once setVisible returns is handed to the
		// caller, who checks it for null and empty.
		JniorSelectionDialog jniorSelectionDialog = new JniorSelectionDialog(SupporterMain.getMainFrame(), true);
		// Single selection is requested, yet callers still loop over the returned array.
		jniorSelectionDialog.setSelectionType(ListSelectionModel.SINGLE_SELECTION);
		jniorSelectionDialog.setVisible(true);

		return jniorSelectionDialog.getSelectedJniors();
	}

	/**
	 * Synchronized on this menu, so the devices and macro helpers never add tabs at the same time.
	 */
	private synchronized void addDevicePaneTab(final String title, final DevicesPane devicePane)
	{
		JTabbedPane rightTabPane = SupporterMain.getTabPane();
		rightTabPane.addTab(title, devicePane);
		rightTabPane.setSelectedComponent(devicePane);

		// The custom tab component replaces the plain title; its action asks before closing.
		final ActionableTabComponent closeTabComponent = new ActionableTabComponent(rightTabPane);
		closeTabComponent.addActionListener(e ->
		{
			// A null parent centres the confirmation on the screen rather than on the main frame.
			int userChoice = JOptionPane.showConfirmDialog(null,
				String.format("Are you sure you want to close the devices tab for '%s'?", title),
				"Are you sure?",
				JOptionPane.YES_NO_OPTION);

			if (JOptionPane.YES_OPTION == userChoice)
			{
				rightTabPane.remove(devicePane);
			}
		});

		// The index must be looked up after addTab, since setTabComponentAt works by position, not
		// by component.
		int tabIndex = rightTabPane.indexOfComponent(devicePane);
		rightTabPane.setTabComponentAt(tabIndex, closeTabComponent);

		// On a "title" property change the tab is renamed to the file name of the pane's current
		// path, for example a save as "devices_new.csv" renames the tab to that.
		devicePane.addPropertyChangeListener(evt ->
		{
			if ("title".equalsIgnoreCase(evt.getPropertyName()))
			{
				// The tab is found by identity on each event rather than by the index saved above,
				// because closing other tabs shifts positions.
				for (int i = 0; i < rightTabPane.getTabCount(); i++)
				{
					Component c = rightTabPane.getComponentAt(i);
					if (c == devicePane)
					{
						File file = new File(devicePane.getDeviceFilePath());
						rightTabPane.setTitleAt(i, file.getName());
						rightTabPane.updateUI();
					}
				}
			}
		});
	}

	private synchronized void addMacroPaneTab(final String title, final MacroPane macroPane)
	{
		JTabbedPane rightTabPane = SupporterMain.getTabPane();
		rightTabPane.addTab(title, macroPane);
		rightTabPane.setSelectedComponent(macroPane);

		// Same close-confirmation pattern as for devices, with the macro wording.
		final ActionableTabComponent closeTabComponent = new ActionableTabComponent(rightTabPane);
		closeTabComponent.addActionListener(e ->
		{
			int userChoice = JOptionPane.showConfirmDialog(null,
				String.format("Are you sure you want to close the macro tab for '%s'?", title),
				"Are you sure?",
				JOptionPane.YES_NO_OPTION);

			if (JOptionPane.YES_OPTION == userChoice)
			{
				rightTabPane.remove(macroPane);
			}
		});

		int tabIndex = rightTabPane.indexOfComponent(macroPane);
		rightTabPane.setTabComponentAt(tabIndex, closeTabComponent);

		// Macro tabs follow the same renaming rule, reading the path from getMacroFilePath.
		macroPane.addPropertyChangeListener(evt ->
		{
			if ("title".equalsIgnoreCase(evt.getPropertyName()))
			{
				for (int i = 0; i < rightTabPane.getTabCount(); i++)
				{
					Component c = rightTabPane.getComponentAt(i);
					if (c == macroPane)
					{
						File file = new File(macroPane.getMacroFilePath());
						rightTabPane.setTitleAt(i, file.getName());
						rightTabPane.updateUI();
					}
				}
			}
		});
	}
}
