/*
 * Title bar panel: a centered bold label with the application name and version, a hamburger button
 * on the left that opens a popup of six menus, and minimize, maximize/restore and close buttons on
 * the right. The window buttons act on the JFrame that contains SupporterMain.getInstance(), found
 * through SwingUtilities, and close hands off to its tryExit. The constructor needs initComponents
 * to create every field before it fills the label and popup and strips the button chrome.
 */
package com.lanlarex.supporter.ui;

import com.lanlarex.supporter.AssemblyInfo;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.beacon.BeaconMenu;
import com.lanlarex.supporter.snapshot.SnapshotMenu;
import com.lanlarex.supporter.ui.menus.FileMenu;
import com.lanlarex.supporter.ui.menus.HelpMenu;
import com.lanlarex.supporter.ui.menus.ToolsMenu;
import com.lanlarex.supporter.updater.UpdateProjectMainMenu;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class TitleBar extends JPanel {
    private JButton btnClose;
    private JButton btnMenu;
    private JButton btnMinimize;
    private JButton btnRestore;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPopupMenu jPopupMenu1;
    
    public TitleBar(){
        // Must run first, because every field used below stays null until initComponents creates
        // it.
        initComponents();
        
        // Overwrites the placeholder text that initComponents assigns to the label.
        jLabel1.setText(AssemblyInfo.getName() + " v" + AssemblyInfo.getVersion());
        
        // The menus appear in the popup from top to bottom in this order, and each one is a new
        // instance owned by this bar.
        jPopupMenu1.add(new FileMenu());
        jPopupMenu1.add(new BeaconMenu());
        jPopupMenu1.add(new SnapshotMenu());
        jPopupMenu1.add(new UpdateProjectMainMenu());
        jPopupMenu1.add(new ToolsMenu());
        jPopupMenu1.add(new HelpMenu());
        
        // With border and content area turned off, each button draws only its icon over the bar's
        // background.
        btnMenu.setBorderPainted(false);
        btnMenu.setFocusPainted(false);
        btnMenu.setContentAreaFilled(false);
        
       
        btnMinimize.setBorderPainted(false);
        btnMinimize.setContentAreaFilled(false);

        btnRestore.setBorderPainted(false);
        btnRestore.setContentAreaFilled(false);

        btnClose.setBorderPainted(false);
        btnClose.setContentAreaFilled(false);
    }
    
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPopupMenu1 = new JPopupMenu();
        jLabel1 = new JLabel();
        btnMenu = new JButton();
        jPanel1 = new JPanel();
        btnMinimize = new JButton();
        btnRestore = new JButton();
        btnClose = new JButton();

        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        // BorderLayout gives the label the CENTER space that is left between the menu button at
        // WEST and the window-button panel at EAST.
        setLayout(new BorderLayout());

        // Style 1 is Font.BOLD.
        jLabel1.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("JNIOR Supporter");
        // The 12-pixel left inset adds empty space on the label's left side only.
        jLabel1.setBorder(BorderFactory.createEmptyBorder(1, 12, 1, 1));
        add(jLabel1, BorderLayout.CENTER);

        // A path starting with a slash makes getResource resolve it from the classpath root, not
        // from this class's package.
        btnMenu.setIcon(new ImageIcon(getClass().getResource("/resources/hamburger.png"))); // NOI18N
        btnMenu.setBorder(null);
        btnMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnMenuActionPerformed(evt);
            }
        });
        add(btnMenu, BorderLayout.WEST);
        btnMenu.getAccessibleContext().setAccessibleName("=");

        btnMinimize.setIcon(new ImageIcon(getClass().getResource("/resources/minimize.png"))); // NOI18N
        btnMinimize.setBorder(null);
        btnMinimize.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnMinimizeActionPerformed(evt);
            }
        });
        jPanel1.add(btnMinimize);

        btnRestore.setIcon(new ImageIcon(getClass().getResource("/resources/restore.png"))); // NOI18N
        btnRestore.setBorder(null);
        btnRestore.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnRestoreActionPerformed(evt);
            }
        });
        jPanel1.add(btnRestore);

        btnClose.setIcon(new ImageIcon(getClass().getResource("/resources/close.png"))); // NOI18N
        btnClose.setBorder(null);
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCloseActionPerformed(evt);
            }
        });
        jPanel1.add(btnClose);

        // jPanel1 keeps JPanel's default FlowLayout, so the three window buttons sit side by side
        // in the order they were added.
        add(jPanel1, BorderLayout.EAST);
    }

    private void btnCloseActionPerformed(ActionEvent evt) {
        SupporterMain.getInstance().tryExit();
    }

    private void btnMenuActionPerformed(ActionEvent evt) {
        // getMousePosition returns coordinates relative to this bar, which is also the invoker
        // passed to show, so the popup opens at the pointer.
        Point mousePosition = this.getMousePosition();
        // When the pointer is outside this bar, the popup opens below the menu button instead.
        if (mousePosition == null) {
            // btnMenu is a direct child of this bar, so its bounds are already in the bar's
            // coordinates.
            mousePosition = new Point(btnMenu.getX(), btnMenu.getY() + btnMenu.getHeight());
        }
        jPopupMenu1.show(this, mousePosition.x, mousePosition.y);
    }

    private void btnRestoreActionPerformed(ActionEvent evt) {
        // The ancestor window must be a JFrame, otherwise this cast throws ClassCastException.
        JFrame topFrame = (JFrame)SwingUtilities.getWindowAncestor(SupporterMain.getInstance());
        int state = topFrame.getExtendedState();
        // Only the exact NORMAL state maximizes. Any other value, such as a one-direction
        // maximize, returns the frame to NORMAL.
        if(JFrame.NORMAL == state) {
            topFrame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        } else {
            topFrame.setExtendedState(JFrame.NORMAL);
        }
    }

    private void btnMinimizeActionPerformed(ActionEvent evt) {
        JFrame topFrame = (JFrame)SwingUtilities.getWindowAncestor(SupporterMain.getInstance());
        // setState changes only the iconified aspect of the frame state, so a maximized frame
        // comes back maximized.
        topFrame.setState(JFrame.ICONIFIED);
    }
}
