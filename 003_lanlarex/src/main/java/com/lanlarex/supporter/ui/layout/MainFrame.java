package com.lanlarex.supporter.ui.layout;

import com.lanlarex.supporter.Constants;
import com.lanlarex.supporter.beacon.BeaconTab;
import com.lanlarex.supporter.config.GeneralConfig;
import com.lanlarex.supporter.jrget.JrGetTab;
import com.lanlarex.supporter.snapshot.SnapshotProgressCollection;
import com.lanlarex.supporter.snapshot.SnapshotTab;
import com.lanlarex.supporter.ui.ActionableTabComponent;
import com.lanlarex.supporter.ui.InProgressTabComponent;
import com.lanlarex.supporter.ui.NotificationPane;
import com.lanlarex.supporter.ui.ResizablePanel;
import com.lanlarex.supporter.ui.StatusBar;
import com.lanlarex.supporter.updater.UpdateProgressCollection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

/**
 * Main window with two layouts. In the split layout Beacon sits on the left and Updates and
 * Snapshots on the right. In the tabbed layout Beacon moves to the first tab of the right pane.
 */
public class MainFrame extends JFrame {

	public static final String SPLIT_PANE_LAYOUT = "split-pane";
	public static final String TABBED_PANE_LAYOUT = "tabbed-pane";
	private final JSplitPane _mainSplitPane = new JSplitPane();
	private final JTabbedPane _leftTabbedPane = new JTabbedPane();
	private final JTabbedPane _rightTabbedPane = new JTabbedPane();
	private final StatusBar StatusBar = new StatusBar();
	/**
	 * Layout currently applied. It is null until the first resize, which is how the saved view
	 * gets applied exactly once.
	 */
	private String _currentView = null;
	private InProgressTabComponent _updatesInProgressTabCompopnent;
	private InProgressTabComponent _snapshotsInProgressTabCompopnent;

	private final JInternalFrame _internalFrame = new JInternalFrame();
	private final JPanel _notificationsGlassPane = new JPanel(new BorderLayout());

	public MainFrame(final String title) {
		super(title);

		this.addResizeHandler();
	}//end MainFrame()

	/**
	 * Inits UI
	 */
	public void initUI() {
		this.initContentLayer();
		// A menu bar must be set before initUI: this step registers a listener on getJMenuBar().
		this.initNotificationsGlassPane();
		// The layered pane has no layout manager, so CENTER does not size the frame. Since the
		// constraint is not an Integer, the frame goes on the default layer.
		this.getLayeredPane().add(_internalFrame, BorderLayout.CENTER);
	}//end initUI()

	public JInternalFrame getInternalFrame() {
		return _internalFrame;
	}//end getInternalFrame()

	public JTabbedPane getRightTabPane() {
		return this._rightTabbedPane;
	}//end getRightTabPane()

	/**
	 * Inits layout
	 */
	private void initContentLayer() {
		// JFrame forwards setLayout and add to its content pane.
		super.setLayout(new BorderLayout());

		_mainSplitPane.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
		_mainSplitPane.setLeftComponent(this.initLeftTabbedPane());
		_mainSplitPane.setRightComponent(this.initRightTabbedPane());
		super.add(_mainSplitPane, BorderLayout.CENTER);
		super.add(StatusBar, BorderLayout.SOUTH);
	}//end initContentLayer()

	/**
	 * Inits left tabbed pane
	 *
	 * @return left tabbed pane.
	 */
	private Component initLeftTabbedPane() {

		_leftTabbedPane.setFocusable(false);
		// Beacon starts on the left; setView may move it into the right pane.
		_leftTabbedPane.addTab("Beacon", BeaconTab.getInstance());
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(_leftTabbedPane, BorderLayout.CENTER);
		return panel;
	}//end initLeftTabbedPane()

	/**
	 * Inits right tabbed pane
	 *
	 * @return right tabbed pane.
	 */
	private Component initRightTabbedPane() {
		// Call order fixes tab indexes: Updates is 0 and Snapshots 1, which the two add methods
		// hardcode for their tab components.
		this.addUpdatesTab();
		this.addSnapshotsTab();
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(_rightTabbedPane, BorderLayout.CENTER);
		return panel;
	}//end initRightTabbedPane()

	/**
	 * Initializes glass pane with notifications.
	 */
	private void initNotificationsGlassPane() {
		// Non-opaque so the frame shows through everywhere except the notification pane.
		_notificationsGlassPane.setOpaque(false);

		// add event notifications panel into container on the glass pane
		ResizablePanel wrapperPanel = new ResizablePanel();
		wrapperPanel.setLayout(new BorderLayout());
		wrapperPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 2));
		wrapperPanel.setMinimumSize(new Dimension(300, 0));
		wrapperPanel.setMaximumSize(new Dimension(1000, 0));

		NotificationPane notificationPane = new NotificationPane();
		wrapperPanel.add(notificationPane, BorderLayout.CENTER);
		_notificationsGlassPane.add(wrapperPanel, BorderLayout.EAST);

		// add a panel that will cover the menu bar space (lets us see through the menu to glass pane)
		final JPanel transparentMenuBarOverlay = new JPanel();
		transparentMenuBarOverlay.setOpaque(false);
		this.getJMenuBar().addComponentListener(
				new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// on Windows versions before 10 the overlay takes the menu bar height;
				// on other OSs the height stays 0
				int menuBarHeight = 0;
				if (Constants.OS_NAME.toLowerCase().startsWith("windows")) {
					// A version such as "6.1" parses to 6.1, below 10, so the overlay takes the
					// menu bar height; "10.0" leaves it at 0.
					double osVersion = Double.parseDouble(System.getProperty("os.version"));
					if (10.0 > osVersion) {
						menuBarHeight = MainFrame.this.getJMenuBar().getHeight();
					}
				}

				transparentMenuBarOverlay.setPreferredSize(new Dimension(0, menuBarHeight));
			}
		}
		);
		_notificationsGlassPane.add(transparentMenuBarOverlay, BorderLayout.NORTH);

		// add a panel that will cover the status bar space (lets us see through status bar panel to glass pane)
		final JPanel transparentStatusBarOverlay = new JPanel();
		transparentStatusBarOverlay.setOpaque(false);
		this.getStatusBar().addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				int statusBarHeight = MainFrame.this.getStatusBar().getHeight();
				transparentStatusBarOverlay.setPreferredSize(new Dimension(0, statusBarHeight));
			}
		}
		);
		_notificationsGlassPane.add(transparentStatusBarOverlay, BorderLayout.SOUTH);

		// Starts hidden; it becomes the frame's glass pane only in showNotifications.
		_notificationsGlassPane.setVisible(false);

	}//end initNotificationsGlassPane()

	/**
	 * Adds listener to resize events.
	 */
	private void addResizeHandler() {
		super.addComponentListener(new ComponentAdapter() {
			/**
			 * Invoked when the component's size changes.
			 */
			@Override
			public void componentResized(final ComponentEvent e) {
				// The listener is registered only on this frame, so the source is always a
				// MainFrame.
				final MainFrame frame = (MainFrame) e.getSource();

				// get frame dimensions
				int width = frame.getWidth();
				int height = frame.getHeight();

				// check the size & decide what UI mode we'll use
				String view = ((width >= 1200) && (height >= 100))
						? SPLIT_PANE_LAYOUT
						: TABBED_PANE_LAYOUT;

				// if tabbed pane, reset action tab custom component
				if (TABBED_PANE_LAYOUT.equals(view)
						&& _rightTabbedPane.getComponentAt(0) == BeaconTab.getInstance())
				{
					// Drops the Beacon tab's custom component on the right pane's tab 0, so a frame
					// too small for the split layout loses the switch-back chevron.
					_rightTabbedPane.setTabComponentAt(0, null);
				}

				// on the first resize use the saved view
				if (null == _currentView) {
					// The first resize ignores the size rule and applies the saved view instead.
					view = com.lanlarex.supporter.config.GeneralConfig.getView();
				}

				// equalsIgnoreCase(null) is false, so the first resize always applies a view.
				// After that, setView runs only when the layout changes, so Beacon is not
				// re-inserted on every resize.
				if (!view.equalsIgnoreCase(_currentView)) {
					setView(view);
				}
			}

		});
	}//end addResizeHandler()

	/**
	 * Applies and saves a layout. A name other than the two constants is still stored and saved
	 * but changes no components.
	 */
	private void setView(final String view) {
		_currentView = view;
		com.lanlarex.supporter.config.GeneralConfig.setView(view);

		// tab pane layout?
		if (TABBED_PANE_LAYOUT.equals(view)) {
			// insert the Beacon tab at the first position
			_rightTabbedPane.insertTab("Beacon", null, BeaconTab.getInstance(), null, 0);

			// should we show swap action tab component?
			int width = getWidth();
			int height = getHeight();

			// offer switching back to split pane when the frame is large enough
			if ((width >= 1200) && (height >= 100)) {
				// Offered only when the frame meets the same 1200×100 rule that picks the split
				// layout.
				ActionableTabComponent actionableTabComponent = new ActionableTabComponent(_rightTabbedPane, "resources/chevron-left.svg", 30f / 1280f, SwingConstants.RIGHT);
				actionableTabComponent.addActionListener(e -> setView(SPLIT_PANE_LAYOUT));
				_rightTabbedPane.setTabComponentAt(0, actionableTabComponent);
			}

			// remove main split pane
			_mainSplitPane.setLeftComponent(null);
			_mainSplitPane.setDividerSize(0);
			_rightTabbedPane.setSelectedComponent(BeaconTab.getInstance());
		} // split pane layout?
		else if (SPLIT_PANE_LAYOUT.equals(view)) {
			// move the Beacon tab back to the left pane
			_leftTabbedPane.insertTab("Beacon", null, BeaconTab.getInstance(), null, 0);
			ActionableTabComponent actionableTabComponent = new ActionableTabComponent(_leftTabbedPane, "resources/chevron-right.svg", 30f / 1280f);
			actionableTabComponent.addActionListener(e -> setView(TABBED_PANE_LAYOUT));
			_leftTabbedPane.setTabComponentAt(0, actionableTabComponent);
			_mainSplitPane.setLeftComponent(_leftTabbedPane);
			_mainSplitPane.setDividerSize(5);
		}
	}

	public StatusBar getStatusBar() {
		return this.StatusBar;
	}//end getStatusBar()

	/**
	 * Changes to snapshots tab.
	 */
	public void showSnapshotsPane() {
		_rightTabbedPane.setSelectedComponent(com.lanlarex.supporter.snapshot.SnapshotTab.getInstance());
	}//end showSnapshotsPane()

	/**
	 * Changes to Updates  tab.
	 */
	public void showUpdatesPane() {
		_rightTabbedPane.setSelectedComponent(com.lanlarex.supporter.jrget.JrGetTab.getInstance());
	}//end showUpdatesPane()

	/**
	 * Toggles notifications panel visibility.
	 */
	public void toggleNotifications() {
		if (!_notificationsGlassPane.isVisible()) {
			this.showNotifications();
		} else {
			this.hideNotifications();
		}//end-else
	}//end toggleNotifications()

	/**
	 * Shows notifications panel.
	 */
	public void showNotifications() {
		// Installed on every show, replacing any other glass pane set in the meantime.
		this.setGlassPane(_notificationsGlassPane);
		_notificationsGlassPane.setVisible(true);
	}//end showNotifications()

	/**
	 * Hides notifications panel.
	 */
	public void hideNotifications() {
		_notificationsGlassPane.setVisible(false);
	}//end hideNotifications()

	private void addUpdatesTab() {
		_rightTabbedPane.addTab("Updates", com.lanlarex.supporter.jrget.JrGetTab.getInstance());
		_updatesInProgressTabCompopnent = new InProgressTabComponent(_rightTabbedPane);
		_rightTabbedPane.setTabComponentAt(0, _updatesInProgressTabCompopnent);
		UpdateProgressCollection.getInstance()
				.addChangeListener((event) -> {
					int activeCount = UpdateProgressCollection.getInstance()
							.getActiveCount();
					// Any nonzero count shows the busy indicator; 0 clears it. The count is read
					// fresh on each change.
					_updatesInProgressTabCompopnent.setInPorgress(0 != activeCount);
				});
	}//end addUpdatesTab()

	private void addSnapshotsTab() {
		_rightTabbedPane.addTab("Snapshots", SnapshotTab.getInstance());
		_snapshotsInProgressTabCompopnent = new InProgressTabComponent(_rightTabbedPane);
		_rightTabbedPane.setTabComponentAt(1, _snapshotsInProgressTabCompopnent);
		SnapshotProgressCollection.getInstance()
				.addChangeListener((event) -> {
					int activeCount = SnapshotProgressCollection.getInstance()
							.getActiveCount();
					_snapshotsInProgressTabCompopnent.setInPorgress(0 != activeCount);
				});
	}//end addSnapshotsTab()
}
