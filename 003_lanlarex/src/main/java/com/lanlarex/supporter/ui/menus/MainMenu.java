/*
 * Builds the main menu bar in one of two layouts: a text bar of File, Options, Tools, optional
 * Cinema and Help menus, or a row of icon buttons for the main menu, console, optional Cinema and
 * settings. The text layout is forced on Windows releases below 10; otherwise GeneralConfig
 * chooses. Both layouts end with glue and a notification bell at the right edge. Any GeneralConfig
 * change empties the bar and rebuilds it, so the bell is recreated each time, and the single
 * notification listener reaches whichever bell is current through a field.
 */
package com.lanlarex.supporter.ui.menus;

import com.formdev.flatlaf.extras.components.FlatButton;
import com.lanlarex.supporter.CollectionModifiedEvent;
import com.lanlarex.supporter.Constants;
import com.lanlarex.supporter.Notification;
import com.lanlarex.supporter.NotificationCollection;
import com.lanlarex.supporter.OpenTelnetConsole;
import com.lanlarex.supporter.RollingLog;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.WebUrlLauncher;
import com.lanlarex.supporter.cinema.CinemaMenu;
import com.lanlarex.supporter.config.GeneralConfig;
import com.lanlarex.supporter.ui.CollectionModifiedAdapter;
import com.lanlarex.supporter.ui.ColorConstants;
import com.lanlarex.supporter.ui.FlatHoverButton;
import com.lanlarex.supporter.ui.NotificationButton;
import com.lanlarex.supporter.ui.dialogs.AboutDialog;
import com.lanlarex.supporter.ui.dialogs.SettingsDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * This handles the rendering of the main menu. This will change based on "Show Icons" option.
 *
 */
public class MainMenu extends JMenuBar {
	/** The logger for main menu. */
	public static final Logger	MENU_LOGGER	= RollingLog.getLogger("mainmenu");

	/**
	 * Icon scale factor passed to every setIcon call in this class.
	 */
	private final static float	SCALE		= 0.02734375f;

	/** The notification button currently on the bar; the single collection listener updates it. */
	private NotificationButton	_currentNotificationButton;

	/** Whether the collection listener has been registered for this menu. */
	private boolean				_notificationListenerAdded;

	/**
	 * Create the main menu.
	 */
	public MainMenu() {
		initMenu();

		// On any GeneralConfig change the bar is cleared before it is rebuilt; rebuilding without
		// removeAll would append a second full set of menus and buttons. updateUI then refreshes
		// the look of the new children.
		GeneralConfig.getInstance().addChangeListener(e -> {
			super.removeAll();
			initMenu();

			super.updateUI();
		});
	}

	private void initMenu() {
		boolean requireFullMenu = false;
			if(Constants.OS_NAME.toLowerCase().startsWith("windows")) {	
				System.out.println(System.getProperty("os.version"));
				// The Windows version string is parsed as a number, e.g. "6.1" gives 6.1, which is
				// below 10 and forces the text menu regardless of the icon setting.
				double osVersion = Double.parseDouble(System.getProperty("os.version"));
				if(10 > osVersion)
					requireFullMenu = true;
					
			}
		if (requireFullMenu || !GeneralConfig.getMainMenuUseIcons()) { // use text based menu.
			super.add(new FileMenu());
			super.add(new OptionsMenu());
			super.add(new ToolsMenu());
			
			if(GeneralConfig.getShowCinemaInMainMenu())
				super.add(new CinemaMenu());
			
			super.add(new HelpMenu());
		} else { // icon based menu.
			addHamburger();
			addTerminal();
			if(GeneralConfig.getShowCinemaInMainMenu()) {
				addCinema();
			}
			addSettings();
		}

		// The glue takes up the free width, pushing the notification button to the right end of
		// the bar.
		super.add(Box.createHorizontalGlue());
		addNotifications();
	}
	
	private void addHamburger() {
		FlatHoverButton menuButton = new FlatHoverButton("Main Menu");
		menuButton.setIcon("resources/bars.svg", SCALE);
		menuButton.addActionListener((evt) -> {
			// A new popup is built on every click, so its submenus reflect the configuration at
			// that moment; it opens 10 pixels right of and below the button's corner.
			MainPopupMenu popupMenu = new MainPopupMenu();
			popupMenu.show(menuButton, 10, 10);
		});
		
		addButton(menuButton);
	}

	private void addTerminal() {
		FlatHoverButton menuButton = new FlatHoverButton("Console");
		menuButton.setIcon("resources/terminal.svg", SCALE);
		menuButton.addActionListener((evt) -> {
			// Open the console on its own thread.
			Thread tmp = new Thread() {
				@Override
				public void run() {
					// Passes an empty string where the Tools menu's telnet action passes a host
					// and port.
					OpenTelnetConsole openTelnetConsole = new OpenTelnetConsole("");
					openTelnetConsole.execute();
				}

			};
			tmp.start();
		});
		addButton(menuButton);
	}

	private void addCinema() {
		FlatHoverButton menuButton = new FlatHoverButton("Cinema");
		menuButton.setIcon("resources/film.svg", SCALE);
		menuButton.addActionListener((evt) -> {
			// Move the cinema menu's items into a popup; adding an item removes it from the menu.
			JPopupMenu popupMenu = new JPopupMenu();
			CinemaMenu cinemaMenu = new CinemaMenu();
			// The loop has no increment: it keeps taking the first component while the cinema menu
			// still has items. It relies on Swing removing a component from its old parent when
			// the popup adds it, so each pass lowers the count by one.
			for(int i = 0; i<cinemaMenu.getItemCount(); ) {
				cinemaMenu.getItemCount();
				Component menuComp = cinemaMenu.getMenuComponent(0);
				
				popupMenu.add(menuComp);
			}
			popupMenu.show(menuButton, 10, 10);
		});
		addButton(menuButton);
	}

	private void addSettings() {
		try {
			FlatHoverButton button = new FlatHoverButton("Settings");
			button.setIcon("resources/gear.svg", SCALE);
			button.addActionListener((evt) -> {
				// Holding Ctrl while clicking also reveals the settings dialog's beta panels; the
				// modifier bits are tested against CTRL_MASK.
				int modifiers = evt.getModifiers();
				
				SettingsDialog settingsDialog = new SettingsDialog(SupporterMain.getMainFrame(), true);
				
				if(0 != ( InputEvent.CTRL_MASK & modifiers))
					settingsDialog.showBetaPanels();
				
				settingsDialog.setLocationRelativeTo(null);
				settingsDialog.setVisible(true);
			});
			addButton(button);
		} catch (Exception ex) {
			Logger.getGlobal().log(Level.SEVERE, null, ex);
		}
	}
	
	/**
	 * Construct the notification menu for the tool.
	 */
	private void addNotifications() {
		try {
			final NotificationButton _notificationButton = new NotificationButton("Notifications");
			_notificationButton.setIcon("resources/bell-open.svg", SCALE);

			_notificationButton.setNotificationVisible(false);

			addButton(_notificationButton);
			// Updated on every rebuild so the listener registered below, which reads this field,
			// targets the button now on the bar rather than one already removed.
			_currentNotificationButton = _notificationButton;

			// The flag makes registration happen once per MainMenu; without it each config-driven
			// rebuild would add another listener to the shared collection.
			if (!_notificationListenerAdded) {
			_notificationListenerAdded = true;
			NotificationCollection.getInstance().addCollectionListener(new CollectionModifiedAdapter() {
				@Override
				public void itemAdded(CollectionModifiedEvent e, Object o) {
					// On each added item the whole list is scanned. The badge is shown when the
					// list is non-empty, and it gets the error colour if at least one notification
					// has ERROR level, otherwise the normal notification colour.
					boolean errorFound = false;
					ArrayList<Notification> notifications = NotificationCollection.getNotifications();
					for (Notification n : notifications) {
						// level 4 marks an error notification
						if (Notification.ERROR == n.getLevel()) {
							errorFound = true;
							break;
						}
					}

					_currentNotificationButton.setNotificationVisible(!notifications.isEmpty());
					_currentNotificationButton.setNotificationColor(errorFound ? ColorConstants.ERROR_COLOR : ColorConstants.NOTIFICATION_COLOR);

				}

				@Override
				public void collectionModified(CollectionModifiedEvent e) {
					// On any change the bell icon switches between closed and open depending on
					// whether notifications remain. An empty list greys the badge, while a
					// non-empty one keeps its current colour.
					_currentNotificationButton.setIcon(!NotificationCollection.getNotifications().isEmpty() ? "resources/bell.svg" : "resources/bell-open.svg", SCALE);
					_currentNotificationButton
							.setNotificationColor(!NotificationCollection.getNotifications().isEmpty() ? _currentNotificationButton.getNotifcationColor() : Color.GRAY);
				}
			});
			}

			_notificationButton.addActionListener(e -> {
				// Tell the mainframe to toggle the notifications.
				SupporterMain.getMainFrame().toggleNotifications();
			});
		} catch (Exception ex) {
			Logger.getGlobal().log(Level.SEVERE, null, ex);
		}
	}

	
	/**
	 * Create the Help Button in the tool bar.
	 */
	private void addHelp() {
		FlatHoverButton helpButton = new FlatHoverButton("Knowledgebase");
		helpButton.setIcon("resources/circle-question.svg", SCALE);
		helpButton.addActionListener((evt) -> {
			WebUrlLauncher
					.go("https://vendor.example/supporter-overview/?kb=kb-supporttool,kb-supporter&section=getting%20started");
		});
		addButton(helpButton);
	}

	/**
	 * Create the Contact Us Button in the tool bar.
	 */
	private void addContactUs() {
		try {

			FlatHoverButton button = new FlatHoverButton("Contact Us");
			button.setIcon("resources/envelope.svg", SCALE);
			addButton(button);

			button.addActionListener((evt) -> {
				WebUrlLauncher.go("https://vendor.example/contact");
			});
		} catch (Exception ex) {
			Logger.getGlobal().log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Create the website Button in the tool bar.
	 */
	private void addJniorDotCom() {
		try {

			FlatHoverButton button = new FlatHoverButton("vendor.example");
			button.setIcon("resources/house-chimney.svg", SCALE);
			button.setIcon("resources/globe.svg", SCALE);
			addButton(button);

			button.addActionListener((evt) -> {
				WebUrlLauncher.go("https://vendor.example");
			});
		} catch (Exception ex) {
			Logger.getGlobal().log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Create the About Button in the tool bar.
	 */
	private void addAbout() {
		FlatHoverButton aboutButton = new FlatHoverButton();
		aboutButton.setIcon("resources/info.svg", SCALE);
		aboutButton.addActionListener((evt) -> {
			JDialog dialog = new AboutDialog(null, true);
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);
		});
		addButton(aboutButton);
	}
	
	private void addButton(FlatHoverButton button) {
		// Applies the shared toolbar look to each button added through here; the tooltip copies
		// the button's text so the label stays available when GeneralConfig hides text next to
		// icons.
		button.setButtonType(FlatButton.ButtonType.toolBarButton);
		button.setFocusable(false);
		button.setHorizontalTextPosition(SwingConstants.RIGHT);
		button.setVerticalTextPosition(SwingConstants.CENTER);
		button.setMargin(new Insets(0, 4, 0, 4));
		button.setToolTipText(button.getText());
		button.setTextEnabled(GeneralConfig.getIconsWithText());
		
		super.add(button);
	}

}
