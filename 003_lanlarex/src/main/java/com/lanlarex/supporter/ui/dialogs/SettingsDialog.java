/*
 * Builds a settings window that stacks property sections vertically inside a scroll pane, each
 * section preceded by a bold header. The constructor calls initComponents first, then appends the
 * General and Beacon sections in that order. jPanel1 is a Y-axis box nested in jPanel2, and
 * jPanel2 is the scroll pane's viewport view, so the sections scroll together. showBetaPanels sets
 * a flag that setVisible reads, so it has to be called before the dialog is shown.
 */
package com.lanlarex.supporter.ui.dialogs;

import com.lanlarex.supporter.ui.properties.BackupPropertiesPanel;
import com.lanlarex.supporter.ui.properties.BeaconPropertiesPanel;
import com.lanlarex.supporter.ui.properties.GeneralPropertiesPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Application settings dialog.
 */
public class SettingsDialog extends JDialog {

	private final BackupPropertiesPanel _backupPropertiesPanel = new BackupPropertiesPanel();

	// determines whether beta features (experimental panels) can be presented
	private boolean _showBetaPanels;

	/**
	 * Creates new form SettingsDialog
	 */
	public SettingsDialog(final Frame parent, final boolean modal) {
		super(parent, modal);
		// initComponents must run first, because addHeader and the panel additions write into
		// jPanel1, which is null until it is created there.
		initComponents();
		addHeader("General");
		jPanel1.add(new GeneralPropertiesPanel());
		addHeader("Beacon");
		jPanel1.add(new BeaconPropertiesPanel());
		// This pack recomputes the preferred size after the sections are added; the pack inside
		// initComponents ran while jPanel1 was still empty.
		pack();
	}

	/**
	 * Puts the label at the south edge of a BorderLayout panel, so the text sits at the bottom of
	 * its row, just above the section added next. The text is 12-point bold in the label's default
	 * font family, with a 4-pixel empty border on every side.
	 */
	final void addHeader(String text) {
		JPanel panel = new JPanel(new BorderLayout());
		JLabel headerLabel = new JLabel(text);
		headerLabel.setFont(new Font(headerLabel.getFont().getName(), Font.BOLD, 12));
		headerLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		headerLabel.setHorizontalAlignment(SwingConstants.LEFT);
		headerLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		panel.add(headerLabel, "South");
		jPanel1.add(panel);
	}

	@Override
	public void setVisible(final boolean visible) {
		if (!_showBetaPanels) {
		}
		super.setVisible(visible);
	}

	/**
	 * Causes experimental panels to be presented. Call before {@link
	 * #setVisible(boolean)}.
	 */
	public void showBetaPanels() {
		_showBetaPanels = true;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	//<editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		jLabel1 = new JLabel();
		jScrollPane1 = new JScrollPane();
		jPanel2 = new JPanel();
		jPanel1 = new JPanel();

		jLabel1.setText("jLabel1");

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("JNIOR Supporter Application Settings");
		setIconImage(null);
		setLocation(new Point(300, 200));
		setMaximumSize(new Dimension(Integer.MAX_VALUE, 60));
		setMinimumSize(new Dimension(500, 300));

		jScrollPane1.setBorder(null);
		jScrollPane1.setMaximumSize(new Dimension(32767, 600));
		jScrollPane1.setMinimumSize(new Dimension(300, 15));

		jPanel2.setLayout(new BoxLayout(jPanel2, BoxLayout.Y_AXIS));

		jPanel1.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.Y_AXIS));
		jPanel2.add(jPanel1);

		jScrollPane1.setViewportView(jPanel2);

		getContentPane().add(jScrollPane1, BorderLayout.CENTER);

		pack();
	}// </editor-fold>
	private JLabel jLabel1;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JScrollPane jScrollPane1;
	// End of variables declaration
}
