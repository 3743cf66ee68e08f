package com.lanlarex.supporter.beacon;

import static com.lanlarex.supporter.TestWindow.waitFor;
import com.lanlarex.beacon.Beacon;
import com.lanlarex.beacon.JniorCollection;
import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.beacon.commands.QueryCommand;
import com.lanlarex.supporter.Constants;
import com.lanlarex.supporter.JniorsConfig;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.TestWindow;
import com.lanlarex.supporter.beacon.dialogs.ConfigurationDialog;
import com.lanlarex.supporter.ui.RemoteFileTextDialog;
import com.lanlarex.supporter.ui.toasts.OptionPaneToast;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The Beacon tab's jobs as the window joins them (Beacon menu, the table's popup menu and its dialogs), against the
 * device stand-in: a series 4 unit at 10.77.0.2 and a series 3 unit at 10.77.0.3, credentials jnior/jnior.
 */
class BeaconTabTest {

    private static final int SERIES4 = 618120045;
    private static final int SERIES3 = 412170087;

    @Test
    void queryAllListsBothUnitsSortedByAddressAndCountsThem() throws Exception {
        TestWindow.open();
        SwingUtilities.invokeAndWait(TestWindow.item("Beacon", "Query All")::doClick);
        JTable table = field("_table");
        waitFor(() -> 2 == table.getRowCount() && statusText().startsWith("2 JNIORs"));
        assertEquals(SERIES4, table.getValueAt(0, BeaconTableModel.SERIAL_INDEX));
        assertEquals("10.77.0.2", table.getValueAt(0, BeaconTableModel.IPADDRESS_INDEX));
        assertEquals("410", table.getValueAt(0, BeaconTableModel.MODEL_INDEX));
        assertEquals(SERIES3, table.getValueAt(1, BeaconTableModel.SERIAL_INDEX));
        assertEquals("314", table.getValueAt(1, BeaconTableModel.MODEL_INDEX));
        assertEquals("2 JNIORs (410: 1, 412: 0, 412DMX: 0, 414: 0, 310: 0, 312: 0, 314: 1)", statusText());
    }

    @Test
    void setHostnameSignsTheSeries4CommandWithTheNonce() throws Exception {
        JniorInfo unit = listed(SERIES4);
        String hostname = unit.Hostname;
        try {
            click(SERIES4, "Set Hostname");
            answer("Input", "OK", "stage-renamed");
            answer("Login", "OK", "jnior", "jnior");
            waitFor(() -> "stage-renamed".equals(unit.Hostname));
        } finally {
            click(SERIES4, "Set Hostname");
            answer("Input", "OK", hostname);
            answer("Login", "OK", "jnior", "jnior");
            waitFor(() -> hostname.equals(unit.Hostname));
        }
    }

    /** the commands are built from the dialog's copy of the unit: the credentials typed in must reach it */
    @Test
    void configurationChangesTheGatewayWithTheRightPasswordOnly() throws Exception {
        JniorInfo unit = listed(SERIES4);
        SupporterMain.BEACON_TAB.getInfo(unit);
        String gateway = unit.Gateway;
        try {
            assertEquals(gateway, configure("10.77.0.254", "wrong"));
            assertEquals("10.77.0.254", configure("10.77.0.254", "jnior"));
        } finally {
            assertEquals(gateway, configure(gateway, "jnior"));
        }
    }

    @Test
    void rebootSendsTheUnitAwayAndItComesBack() throws Exception {
        JniorInfo unit = listed(SERIES4);
        Date bootTime = unit.BootTime;
        click(SERIES4, "Reboot");
        answer("Confirm Reboot", "Yes");
        answer("Login", "OK", "jnior", "jnior");
        waitFor(() -> JniorInfo.ALIVE != unit.Status);
        waitFor(() -> {
            Beacon.getInstance().broadcastCommand(new QueryCommand(SERIES4));
            Thread.sleep(1000);
            return JniorInfo.ALIVE == unit.Status && bootTime.before(unit.BootTime);
        });
    }

    @Test
    void resetAttentionFlagIsAcknowledgedByTheUnit() throws Exception {
        JniorInfo unit = listed(SERIES3);
        List<JniorInfo> announced = new ArrayList<>();
        Beacon.getInstance().addListener(announced::add);
        // the item is enabled only while a flag is up; the stand-in raises them only when it starts
        JPopupMenu popup = popup(SERIES3);
        SwingUtilities.invokeLater(() -> {
            popup.setVisible(false);
            Arrays.stream(item(popup, "Reset Attention Flag").getActionListeners()).forEach(l -> l.actionPerformed(null));
        });
        answer("Login", "OK", "jnior", "jnior");
        waitFor(() -> announced.contains(unit));
        assertEquals(0, unit.AttentionInfo);
    }

    @Test
    void showJniorsysLogRetrievesBothFilesOverFtp() throws Exception {
        listed(SERIES3);
        click(SERIES3, "Show jniorsys.log");
        RemoteFileTextDialog dialog = waitFor(() -> (RemoteFileTextDialog) Arrays.stream(Window.getWindows())
            .filter(w -> w instanceof RemoteFileTextDialog && w.isShowing()).findFirst().orElse(null));
        try {
            assertEquals("10.77.0.3 /jniorsys.log.bak, jniorsys.log", dialog.getTitle());
            waitFor(() -> dialog.getTextPane().getText().contains("-- jniorsys.log --"));
            assertTrue(dialog.getTextPane().getText().contains("-- jniorsys.log.bak --\n"));
            assertTrue(dialog.getTextPane().getText().contains("Boot Completed"));
        } finally {
            SwingUtilities.invokeAndWait(dialog::dispose);
        }
    }

    @Test
    void removeErrorsAndDumpLogsDeletesThemOverFtp() throws Exception {
        JniorInfo unit = listed(SERIES4);
        FTPClient ftp = new FTPClient();
        ftp.connect("10.77.0.2");
        ftp.login("jnior", "jnior");
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
        String[] logs = {"errors.log", "dump.log"};
        byte[][] kept = new byte[2][];
        try {
            for (int i = 0; i < 2; i++) {
                ByteArrayOutputStream contents = new ByteArrayOutputStream();
                kept[i] = ftp.retrieveFile(logs[i], contents) ? contents.toByteArray() : "a line\r\n".getBytes();
                assertTrue(ftp.storeFile(logs[i], new ByteArrayInputStream(kept[i])));
            }
            click(SERIES4, "Remove errors and dump logs");
            answer("Remove the errors and dump log files?", "OK");
            waitFor(() -> Arrays.stream(ftp.listNames("/")).noneMatch(n -> n.endsWith("errors.log") || n.endsWith("dump.log")));
            waitFor(() -> 0 == unit.AttentionInfo);
        } finally {
            for (int i = 0; i < 2 && null != kept[i]; i++) {
                ftp.storeFile(logs[i], new ByteArrayInputStream(kept[i]));
            }
            ftp.disconnect();
        }
    }

    @Test
    void resizeColumnsKeepsTheWidthsInTheApplicationConfig() throws Exception {
        listed(SERIES4);
        SwingUtilities.invokeAndWait(TestWindow.item("Beacon", "Resize Columns")::doClick);
        JTable table = field("_table");
        JSONArray saved = new JSONObject(new String(Files.readAllBytes(Paths.get(SupporterMain.CONFIG_DIRECTORY, "ApplicationConfig.json"))))
            .getJSONObject("ApplicationConfig").getJSONArray("BeaconColumnWidths");
        assertEquals(table.getColumnCount(), saved.length());
        for (int i = 0; i < saved.length(); i++) {
            assertEquals(table.getColumnModel().getColumn(i).getPreferredWidth(), saved.getInt(i));
        }
    }

    @Test
    void lastSnapshotTimeReachesTheJniorsConfigFile() throws Exception {
        TestWindow.open();
        JniorsConfig.updateSnapshotTime(999000007, 1234L);
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(Paths.get(SupporterMain.CONFIG_DIRECTORY, "JniorsConfig.json"))));
        assertEquals(1234L, saved.getJSONObject("Jniors").getJSONObject("999000007").getLong("LastSnapshotTime"));
    }

    /** a config file cut short (an interrupted write) does not stop the window: the settings are written anew */
    @Test
    void aMalformedConfigFileIsWrittenAnew() throws Exception {
        TestWindow.open();
        String[] names = {"ApplicationConfig.json", "JniorsConfig.json"};
        for (String name : names) {
            File file = new File(SupporterMain.CONFIG_DIRECTORY, name);
            Files.write(file.toPath(), "{".getBytes());
            // a time the program has not seen, so the file is read again
            file.setLastModified(file.lastModified() + 5000);
        }
        SwingUtilities.invokeAndWait(TestWindow.item("Beacon", "Resize Columns")::doClick);
        JniorsConfig.updateSnapshotTime(999000009, 1234L);
        for (String name : names) {
            new JSONObject(new String(Files.readAllBytes(Paths.get(SupporterMain.CONFIG_DIRECTORY, name))));
        }
    }

    /** OK on the Configuration dialog keeps a time zone that its list does not hold */
    @Test
    void configurationKeepsATimeZoneThatIsNotListed() throws Exception {
        JniorInfo unit = new JniorInfo(999000010);
        unit.IpAddress = unit.SubnetMask = unit.Gateway = unit.PrimaryDns = unit.SecondaryDns = "10.0.0.1";
        unit.DomainName = "";
        unit.DnsTimeout = 5000;
        unit.Timezone = "CDT";
        ConfigurationDialog[] dialog = new ConfigurationDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new ConfigurationDialog(null, true);
            dialog[0].setJniorInfo(unit);
        });
        assertEquals("CDT", dialog[0].getJniorInfo().Timezone);
    }

    /** the items that act on one unit are off while two rows are selected */
    @Test
    void singleUnitItemsAreOffForTwoRows() throws Exception {
        listed(SERIES3);
        listed(SERIES4);
        JPopupMenu popup = popup(SERIES4);
        assertTrue(item(popup, "Enable DHCP").isEnabled());
        JTable table = field("_table");
        SwingUtilities.invokeAndWait(() -> {
            popup.setVisible(false);
            table.setRowSelectionInterval(0, 1);
            Rectangle cell = table.getCellRect(0, 1, true);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
                                               cell.x + 4, cell.y + 4, 1, true, MouseEvent.BUTTON3));
        });
        assertEquals(2, table.getSelectedRowCount());
        assertFalse(item(popup, "Enable DHCP").isEnabled());
        assertFalse(item(popup, "Show jniorsys.log").isEnabled());
        SwingUtilities.invokeAndWait(() -> popup.setVisible(false));
    }

    /** Query All empties the model first: the table must follow, or it paints rows the model no longer has */
    @Test
    void clearingTheModelEmptiesTheSortedView() {
        BeaconTableModel model = new BeaconTableModel();
        JTable table = new JTable(model);
        table.setRowSorter(new ColumnTableSorter(model));
        model.updateJniorInfo(new JniorInfo(999000008));
        assertEquals(1, table.getRowCount());
        model.clear();
        assertEquals(0, table.getRowCount());
    }

    /** series 4: netstat -c over the WebSocket console, then the capture file into the captures folder */
    @Test
    void getNetworkCaptureDownloadsTheSeries4Capture() throws Exception {
        File capture = capture(listed(SERIES4));
        click(SERIES4, "Get Network Capture...");
        waitFor(() -> 4 <= capture.length());
        // a pcapng file starts with a section header block
        assertArrayEquals(new byte[] {0x0A, 0x0D, 0x0D, 0x0A}, Arrays.copyOf(Files.readAllBytes(capture.toPath()), 4));
    }

    /** the stored credentials are tried first, then the login prompt; a series 3 unit is turned away */
    @Test
    void getNetworkCaptureAsksForCredentialsAndTurnsAwaySeries3() throws Exception {
        JniorInfo unit = listed(SERIES4);
        File capture = capture(unit);
        String password = unit.Password;
        unit.Password = "wrong";
        try {
            click(SERIES4, "Get Network Capture...");
            answer("Login", "OK", "jnior", "jnior");
            waitFor(() -> 4 <= capture.length());
        } finally {
            unit.Password = password;
        }

        listed(SERIES3);
        click(SERIES3, "Get Network Capture...");
        // the toast's window (a display with no translucency, as under xvfb-run, never shows it)
        waitFor(() -> Arrays.stream(Window.getWindows())
            .flatMap(w -> components(w, OptionPaneToast.class).stream())
            .anyMatch(t -> String.valueOf(t.getMessage()).endsWith("\nNetwork Capture is Not Available on Series 3 Units.")));
    }

    /** the unit's capture file in the captures folder, removed first */
    private static File capture(JniorInfo unit) {
        File capture = new File(Constants.NETWORK_CAPTURES_DIRECTORY, "network_" + unit.Hostname + ".pcapng");
        capture.delete();
        return capture;
    }

    /** the unit's row, listed by Query All if it isn't yet */
    private static JniorInfo listed(int serial) throws Exception {
        TestWindow.open();
        JTable table = field("_table");
        waitFor(() -> {
            if (0 > viewRow(table, serial)) {
                SwingUtilities.invokeAndWait(TestWindow.item("Beacon", "Query All")::doClick);
                Thread.sleep(500);
            }
            return 0 <= viewRow(table, serial);
        });
        return JniorCollection.getJniorInfoBySerialNumber(serial);
    }

    /** right-clicks the unit's row as a user does: the row alone is selected and the popup shows */
    private static JPopupMenu popup(int serial) throws Exception {
        JTable table = field("_table");
        SwingUtilities.invokeAndWait(() -> {
            table.clearSelection();
            Rectangle cell = table.getCellRect(viewRow(table, serial), 1, true);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
                                               cell.x + 4, cell.y + 4, 1, true, MouseEvent.BUTTON3));
        });
        JPopupMenu popup = field("_popupMenu");
        assertTrue(popup.isVisible());
        return popup;
    }

    private static void click(int serial, String text) throws Exception {
        JPopupMenu popup = popup(serial);
        JMenuItem item = item(popup, text);
        assertTrue(item.isEnabled(), text);
        SwingUtilities.invokeLater(() -> {
            popup.setVisible(false);
            item.doClick();
        });
    }

    private static JMenuItem item(JPopupMenu popup, String text) {
        return Arrays.stream(popup.getComponents()).filter(c -> c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
            .map(c -> (JMenuItem) c).findFirst().get();
    }

    /**
     * Configuration for the series 4 unit: the gateway typed into the dialog, then the login; returns the gateway the
     * unit reports once the handler is done (no GET_INFO meanwhile: each one gives a new nonce, the unit keeps a few)
     */
    private static String configure(String gateway, String password) throws Exception {
        click(SERIES4, "Configuration");
        answer("IP Configuration", "OK", null, null, gateway);
        answer("Login", "OK", "jnior", password);
        Thread.sleep(4000);
        JniorInfo unit = JniorCollection.getJniorInfoBySerialNumber(SERIES4);
        SupporterMain.BEACON_TAB.getInfo(unit);
        return unit.Gateway;
    }

    /** waits for the dialog, types the texts into its text fields in order (null leaves one) and presses the button */
    private static void answer(String title, String button, String... texts) throws Exception {
        Dialog dialog = waitFor(() -> (Dialog) Arrays.stream(Window.getWindows())
            .filter(w -> w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())).findFirst().orElse(null));
        SwingUtilities.invokeAndWait(() -> {
            List<JTextField> fields = components(dialog, JTextField.class);
            for (int i = 0; i < texts.length; i++) {
                if (null != texts[i]) {
                    fields.get(i).setText(texts[i]);
                }
            }
            components(dialog, AbstractButton.class).stream().filter(b -> button.equals(b.getText())).findFirst().get().doClick();
        });
    }

    private static String statusText() throws Exception {
        return components(TestWindow.open(), JLabel.class).stream().map(JLabel::getText)
            .filter(t -> null != t && t.contains(" JNIORs (")).findFirst().orElse("");
    }

    private static int viewRow(JTable table, int serial) {
        for (int row = 0; row < table.getRowCount(); row++) {
            if (Integer.valueOf(serial).equals(table.getValueAt(row, BeaconTableModel.SERIAL_INDEX))) {
                return row;
            }
        }
        return -1;
    }

    private static <T> List<T> components(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(components((Container) component, type));
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(String name) throws Exception {
        Field field = BeaconTab.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(SupporterMain.BEACON_TAB);
    }
}
