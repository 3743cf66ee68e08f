/*
 * Swing panel that lists devices answering beacon broadcasts in a sortable table, and sends beacon
 * commands and FTP file actions to them. It registers itself with the Beacon singleton, so each
 * announcement arrives in unitUpdated. That method updates BeaconTableModel, restores the user's
 * selection and refreshes the per-model counts in the status bar. Commands such as queryAll,
 * identify, getInfo, setInfo and setDhcp are broadcast through the same singleton. Remote files
 * are shown by queueing their names and fetching them one at a time into a RemoteFileTextDialog,
 * which calls fileReceived to move on to the next name. A background thread repaints the table
 * every 50 ms.
 */
package com.lanlarex.supporter.beacon;

import com.lanlarex.beacon.BeaconListener;
import com.lanlarex.beacon.JniorInfo;
import com.lanlarex.beacon.commands.GetInfoCommand;
import com.lanlarex.beacon.commands.IdentifyCommand;
import com.lanlarex.beacon.commands.QueryAllCommand;
import com.lanlarex.beacon.commands.SetDhcpCommand;
import com.lanlarex.beacon.commands.SetInfoCommand;
import com.lanlarex.janoslib.utils.StringUtils;
import com.lanlarex.supporter.ApplicationConfig;
import com.lanlarex.supporter.JniorAnnouncementStore;
import com.lanlarex.supporter.JniorItem;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.beacon.dialogs.LoginDialog2;
import com.lanlarex.supporter.ui.RemoteFileTextDialog;
import com.lanlarex.supporter.ui.StatusBar;
import com.lanlarex.supporter.ui.TableHeaderRenderer;
import com.lanlarex.supporter.ui.jtable.ColumnWidthPersistance;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class BeaconTab extends JPanel implements BeaconListener, TableModelListener, RemoteFileListener {

  public static final Logger LOGGER = Logger.getLogger(BeaconTab.class.getName());

  /**
   * Owns the rows; the JTable, the sorter and unitUpdated all read it, and only updateJniorInfo
   * and clear change its contents.
   */
  private final BeaconTableModel _tableModel = new BeaconTableModel();

  private final JTable _table = new JTable(_tableModel);

  private final ColumnTableSorter _sorter;

  private BeaconPopupMenu _popupMenu;

  /**
   * Last status line built by unitUpdated, kept so it can be reused between announcements.
   */
  private String _beaconStatus = "";

  /**
   * Queue of remote file names still to fetch, consumed front first by getNextRemoteFile.
   */
  private ArrayList<String> _pendingRemoteFiles;

  /**
   * Dialog currently receiving the queued files; it calls back through fileReceived.
   */
  private RemoteFileTextDialog _textDialog;

  /**
   * Device whose files are being fetched; getNextRemoteFile passes it to the dialog for every
   * queued name.
   */
  private JniorInfo _jniorInfo;

  public BeaconTab() {
    com.lanlarex.beacon.Beacon.getInstance().addListener(this);

    // create the layout
    this.setLayout(new GridLayout(1, 1));

    // configure table
    _table.setDoubleBuffered(true);
    _table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // The 500x70 size is only an initial hint, because the GridLayout(1,1) stretches the scroll
    // pane to fill the whole panel.
    _table.setPreferredScrollableViewportSize(new Dimension(500, 70));
    _table.setFillsViewportHeight(true);

    // create action for F5 to broadcast queryall
    Action queryAll = new AbstractAction() {

      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
        queryAll();
      }
    };

    // Uses the table's focused input map, so F5 runs queryAll only while the table has keyboard
    // focus.
    _table.getInputMap().put(KeyStroke.getKeyStroke("F5"), "queryAll");
    _table.getActionMap().put("queryAll", queryAll);

    // custom header
    JTableHeader header = _table.getTableHeader();
    header.setDefaultRenderer(new TableHeaderRenderer(_table));

    // default cell renderer for all columns
    BeaconTableRenderer beaconTableRenderer = new BeaconTableRenderer();
    _table.setDefaultRenderer(Object.class, beaconTableRenderer);

    _table.setRowHeight(20);
    _table.setShowVerticalLines(false);
    _table.setShowHorizontalLines(false);

    // configure column widths
    TableColumnModel columnModel = _table.getColumnModel();
    // Starting widths come from the model, which already holds any widths saved in
    // ApplicationConfig.
    for (int i = 0; i < columnModel.getColumnCount(); ++i) {
      int width = _tableModel.getColumnWidth(i);
      columnModel.getColumn(i).setPreferredWidth(width);
    }
    // With auto-resize off, the preferred widths are kept as set and the horizontal scroll bar
    // appears once they exceed the viewport.
    _table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    new ColumnWidthPersistance("BeaconColumnWidths", _table);

    _sorter = new ColumnTableSorter(_table.getModel());
    _sorter.addTableColumnComparator(BeaconTableModel.IPADDRESS_INDEX, new IpAddressComparator());
    _sorter.addTableColumnComparator(BeaconTableModel.BOOTTIME_INDEX, new DateStringComparator());
    _sorter.addTableColumnComparator(BeaconTableModel.LAST_ANNOUNCED_INDEX, new DateStringComparator());

    _table.setRowSorter(_sorter);

    ArrayList<RowSorter.SortKey> sortKeys = new ArrayList<>();
    sortKeys.add(new RowSorter.SortKey(BeaconTableModel.IPADDRESS_INDEX, SortOrder.ASCENDING));
    // The table starts sorted by IP address, ascending.
    _sorter.setSortKeys(sortKeys);

    JScrollPane scrollPane = new JScrollPane(_table);
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    add(scrollPane);

    // configure popup menu
    createPopupMenu();

    _table.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseReleased(MouseEvent e) {
        System.out.println(String.format("%s mouse released", this.getClass().getName()));
        // A release outside any row clears the selection, so the popup then acts on no devices.
        int r = _table.rowAtPoint(e.getPoint());
        if (r >= 0 && r < _table.getRowCount()) {
          // If two or more rows are already selected, the selection is kept, so a right-click on a
          // multi-row selection acts on all of them. Otherwise the clicked row becomes the only
          // selection.
          if (1 >= getSelectedRowCount()) {
            _table.setRowSelectionInterval(r, r);
          }
        } else {
          _table.clearSelection();
        }
        // isMetaDown is also true for the right mouse button. This opens the popup on release even
        // on platforms that report the popup trigger on press.
        if (e.isPopupTrigger() || e.isMetaDown()) {
          System.out.println(String.format("%s show popup", this.getClass().getName()));

          _popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
      }

    });

    // Redraws the table every 50 ms for the life of the application, even when no model event
    // arrives. The loop never ends; an interrupt is only logged.
    Thread updateTimer = new Thread() {

      @Override
      public void run() {
        while (true) {
          try {
            Thread.sleep(50);
            _table.repaint();
          } catch (InterruptedException ex) {
            Logger.getLogger(BeaconTab.class.getName()).log(Level.SEVERE, null, ex);
          }
        }
      }
    };
    updateTimer.start();

  }

  /**
   * Returns the instance held in SupporterMain.BEACON_TAB rather than creating one.
   */
  public static BeaconTab getInstance() {
    return SupporterMain.BEACON_TAB;
  }

  public JTable getTable() {
    return _table;
  }

  public JniorItem[] getJniors() {
    return _tableModel.getJniors();
  }

  /**
   * Sum of the widths of the first four columns.
   */
  public int getMinimumWidth() {
    // Sums the current rendered widths of at most the first four columns: serial, model, hostname
    // and IP.
    int minimumWidth = 0;
    for (int i = 0; (i < _table.getColumnCount()) && (i <= 3); i++) {
      minimumWidth += _table.getColumnModel().getColumn(i).getWidth();
    }
    return minimumWidth;
  }

  public void resizeTableColumns() {
    final TableColumnModel columnModel = _table.getColumnModel();
    int[] columnWidths = new int[_table.getColumnCount()];
    for (int column = 0; column < _table.getColumnCount(); column++) {
      // Each column gets the widest preferred renderer width across all rows plus 1, with a floor
      // of 15, then 12 of padding. A widest cell of 80 gives 93; an empty table gives 27.
      int width = 15; // Min width
      for (int row = 0; row < _table.getRowCount(); row++) {
        TableCellRenderer renderer = _table.getCellRenderer(row, column);
        Component comp = _table.prepareRenderer(renderer, row, column);
        width = Math.max(comp.getPreferredSize().width + 1, width);
      }
      width += 12;
      columnWidths[column] = width;
      columnModel.getColumn(column).setPreferredWidth(width);
    }
    // Saves the widths in view column order; BeaconTableModel's constructor applies saved widths
    // by index on the next start.
    ApplicationConfig.setBeaconColumnWidths(columnWidths);
  }

  public int selectedJniorCount() {
    return _table.getSelectedRowCount();
  }

  @Override
  public void fileReceived(JniorInfo jniorInfo, String remoteFileName) {
    getNextRemoteFile();
  }

  private void createPopupMenu() {
    System.out.println(String.format("%s create popup menu", this.getClass().getName()));

    _popupMenu = new BeaconPopupMenu(this);
  }

  public void retrieveAndDisplayRemoteFile(JniorInfo jniorInfo, String remoteFileName, boolean scrollToEnd) throws UnknownHostException, IOException {
    retrieveAndDisplayRemoteFiles(jniorInfo, new String[]{remoteFileName}, scrollToEnd);
  }

  /**
   * The window ancestor of the table is cast to JFrame, so the table must be inside a JFrame when
   * this runs.
   */
  public void retrieveAndDisplayRemoteFiles(JniorInfo jniorInfo, String remoteFileNames[], boolean scrollToEnd) throws UnknownHostException, IOException {
    _pendingRemoteFiles = new ArrayList<>(Arrays.asList(remoteFileNames));   // can't use Arrays.asList because it's not remove-able
    String remoteFileNamesString = StringUtils.join(remoteFileNames, ", ");

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    JFrame topFrame = (JFrame) SwingUtilities.getWindowAncestor(_table);

    // show "please wait"
    _jniorInfo = jniorInfo;
    _textDialog = new RemoteFileTextDialog(topFrame, true);
    _textDialog.setTitle(String.format("%s /%s", jniorInfo.IpAddress, remoteFileNamesString));
    _textDialog.setText(String.format("Retrieving %s\n", remoteFileNamesString));
    _textDialog.setEditable(false);
    // The dialog is 1024 wide and 128 shorter than the screen; on a screen 1080 high it is 952
    // high.
    _textDialog.setSize(1024, screenSize.height - 128);
    _textDialog.setCompletedListener(this);
    if (scrollToEnd) {
      _textDialog.setScrollToEnd();
    }

    // ftp the remote file to local
    getNextRemoteFile();

    // Only the first file is requested before the dialog is shown. Each later file is requested
    // from fileReceived, so the names are fetched in order into the same dialog.
    _textDialog.setVisible(true);
  }

  /**
   * Needs _pendingRemoteFiles, _textDialog and _jniorInfo, which retrieveAndDisplayRemoteFiles
   * sets. An empty queue ends the chain of requests.
   */
  private void getNextRemoteFile() {
    if (0 < _pendingRemoteFiles.size()) {
      String nextFile = _pendingRemoteFiles.remove(0);
      _textDialog.displayRemoteFile(_jniorInfo, nextFile);
    }
  }
  
  public boolean removeRemoteFile(JniorInfo jniorInfo, String remoteFileName) throws UnknownHostException, IOException {
      return removeRemoteFiles(jniorInfo, new String[] { remoteFileName });
  }

  public boolean removeRemoteFiles(JniorInfo jniorInfo, String[] remoteFileNames) throws UnknownHostException, IOException {
    FTPClient ftpClient  = new FTPClient();

    // suppress login details
    ftpClient.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out), true));

    // Connects to the standard FTP port 21. A non-positive reply disconnects and throws before any
    // login is tried.
    ftpClient.connect(jniorInfo.IpAddress, 21);
    int reply = ftpClient.getReplyCode();

    if (!FTPReply.isPositiveCompletion(reply)) {
      ftpClient.disconnect();
      throw new IOException("Exception in connecting to FTP Server");
    }

    try {
    // Returns true when login succeeds and every deleteFile call completes without throwing; the
    // boolean results of deleteFile are not checked. A failed login or an exception during
    // deletion gives false.
    if (ftpClient.login(jniorInfo.UserName, jniorInfo.Password)) {
        try {
            for (String remoteFileName : remoteFileNames) {
                ftpClient.deleteFile(remoteFileName);
            }
            return true;
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    return false;
    } finally {
      // After a successful connect, every path logs out and then disconnects. Each step has its
      // own try, so a failed logout still disconnects.
      try {
        ftpClient.logout();
      } catch (IOException ex) {
        ex.printStackTrace();
      }
      try {
        ftpClient.disconnect();
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }

  }

  public int getSelectedRowCount() {
    return _table.getSelectedRowCount();
  }

  /**
   * Reads the serial number from each selected view row, since JTable.getValueAt takes view
   * indices, then looks the item up by serial. The result follows view order, and the view indices
   * are only printed.
   */
  public ArrayList<JniorItem> getSelectedJniorItems() {
    ArrayList<JniorItem> selectedJniorItems = new ArrayList<JniorItem>();

    int[] selectedRows = _table.getSelectedRows();

    for (int selectedRow : selectedRows) {
      System.out.println("selectedRow = " + selectedRow);

      int viewRow = _table.convertRowIndexToView(selectedRow);
      System.out.println("viewRow = " + viewRow);

      int selectedSerialNumber = (int) _table.getValueAt(selectedRow, BeaconTableModel.SERIAL_INDEX);
      JniorItem jniorItem = _tableModel.getJniorItemBySerialNumber(selectedSerialNumber);
      selectedJniorItems.add(jniorItem);
    }

    return selectedJniorItems;
  }

  /**
   * Get the first selected row
   */
  public JniorItem getSelectedJniorItem() {

    // getSelectedRow returns -1 when nothing is selected, so at least one row must be selected
    // before this is called.
    int selectedRow = _table.getSelectedRow();
    System.out.println("selectedRow = " + selectedRow);

    int viewRow = _table.convertRowIndexToView(selectedRow);
    System.out.println("viewRow = " + viewRow);

    int selectedSerialNumber = (int) _table.getValueAt(selectedRow, BeaconTableModel.SERIAL_INDEX);

    return _tableModel.getJniorItemBySerialNumber(selectedSerialNumber);
  }

  public boolean getJniorInfoCredentials(JniorInfo jniorInfo) {

    // Shows the login dialog only when the device sent a nonce; without one, this returns false at
    // once.
    if (null != jniorInfo.Nonce) {

      JFrame topFrame = (JFrame) SwingUtilities.getWindowAncestor(_table);
      LoginDialog2 loginDialog = new LoginDialog2(topFrame, true);
      loginDialog.centerParent();
      loginDialog.setVisible(true);

      // Only result 1 stores the entered username and password. Any other result leaves the stored
      // credentials unchanged and returns false.
      if (loginDialog.getResult() == 1) {
        jniorInfo.UserName = loginDialog.getUsername();
        jniorInfo.Password = loginDialog.getPassword();
        return true;
      }
    }

    return false;
  }

  public void queryAll() {
    // Clearing first drops devices that no longer answer; each device that replies is added back
    // through unitUpdated.
    _tableModel.clear();
    com.lanlarex.beacon.Beacon.getInstance().broadcastCommand(new QueryAllCommand());
  }

  public void identify(JniorInfo jniorInfo) {
    System.out.println("selected jnior Serial " + jniorInfo.SerialNumber);

    IdentifyCommand identify = new IdentifyCommand(jniorInfo.SerialNumber);
    com.lanlarex.beacon.Beacon.getInstance().broadcastCommand(identify);
  }

  public void getInfo(JniorInfo jniorInfo) {

    // The broadcast runs on a new thread, so the calling thread can go on into waitForInfo on
    // jniorInfo.
    new Thread(new Runnable() {

      @Override
      public void run() {
        System.out.println("selected jnior Serial " + jniorInfo.SerialNumber);

        GetInfoCommand getInfo = new GetInfoCommand(jniorInfo.SerialNumber);
        com.lanlarex.beacon.Beacon.getInstance().broadcastCommand(getInfo);
      }

    }).start();

    jniorInfo.waitForInfo();
  }

  public void setInfo(JniorInfo jniorInfo) {
    System.out.println("setting info for jnior Serial " + jniorInfo.SerialNumber);

    SetInfoCommand setInfo = new SetInfoCommand(jniorInfo);
    com.lanlarex.beacon.Beacon.getInstance().broadcastCommand(setInfo);
  }

  public void setDhcp(JniorInfo jniorInfo) {
    System.out.println("setting dhcp for jnior Serial " + jniorInfo.SerialNumber);

    SetDhcpCommand setDhcp = new SetDhcpCommand(jniorInfo);
    com.lanlarex.beacon.Beacon.getInstance().broadcastCommand(setDhcp);
  }

  @Override
  public void unitUpdated(JniorInfo jniorInfo) {
    ArrayList<JniorItem> selectedJniorItems = new ArrayList<JniorItem>();

    // Records the selected items by model row before the update. The update fires a model event
    // and can re-sort the rows, which moves or clears the view selection.
    synchronized (_tableModel) {
      // if theres anything in the beaconTable
      if (0 < _tableModel.getRowCount()) {

        int[] selectedRows = _table.getSelectedRows();

        for (int selectedRow : selectedRows) {
          // get the JniorItem to the model
          int modelRow = _table.convertRowIndexToModel(selectedRow);
          JniorItem modelRowJniorItem = _tableModel.getJniorAt(modelRow);

          selectedJniorItems.add(modelRowJniorItem);
        }
      }

      // add a new row or update an existing row in the beaconTable
      _tableModel.updateJniorInfo(jniorInfo);

      // select the updated jniorItems
      for (JniorItem selectedJniorItem : selectedJniorItems) {
        // convert rowIndex for a previous selected JniorItem
        int modelRow = _tableModel.getRowForJniorItem(selectedJniorItem);
        // Updated items keep their row in _rowData, so only their view index can change after the
        // re-sort.
        int viewRow = _table.convertRowIndexToView(modelRow);

        // Adds each row back one at a time, which rebuilds a multi-row selection.
        _table.addRowSelectionInterval(viewRow, viewRow);
      }
    }

    // update Status Bar
    final int model310 = 300000000;
    // Serial-number bounds that sort each device into a model bucket for the status line.
    final int model312 = 400000000;
    final int model314 = 500000000;
    final int model410 = 700000000;
    final int model412 = 800000000;
    final int model414 = 900000000;

    int model310Count = 0;
    int model312Count = 0;
    int model314Count = 0;
    int model410Count = 0;
    int model412Count = 0;
    int model412DMXCount = 0;
    int model414Count = 0;

    // Each serial is tested against the upper bounds in order. For example, 450000000 is not below
    // 400000000 but is below 500000000, so it counts as 314. Serials from 800000000 to 899999999
    // count as 414, and 900000000 and above count as 412DMX.
    for (JniorItem jnior : _tableModel.getJniors()) {
      if (jnior.getSerialNumber() < model310) {
        model310Count++;
      } else if (jnior.getSerialNumber() < model312) {
        model312Count++;
      } else if (jnior.getSerialNumber() < model314) {
        model314Count++;
      } else if (jnior.getSerialNumber() < model410) {
        model410Count++;
      } else if (jnior.getSerialNumber() < model412) {
        model412Count++;
      } else if (jnior.getSerialNumber() < model414) {
        model414Count++;
      } else if (jnior.getSerialNumber() >= model414) {
        model412DMXCount++;
      }
    }

    // The total is the model's row count, so it equals the sum of the seven buckets.
    _beaconStatus = String.format("%d JNIORs (410: %d, 412: %d, 412DMX: %d, 414: %d, 310: %d, 312: %d, 314: %d)",
            _tableModel.getRowCount(),
            model410Count, model412Count, model412DMXCount, model414Count,
            model310Count, model312Count, model314Count);
    StatusBar.setStatusText(_beaconStatus);

    // record the last announce time
    JniorAnnouncementStore.setLastAnnounceTime(jniorInfo.SerialNumber, jniorInfo.LastAnnounced.getTime());

  }

  /**
   * Re-sorts the rows on any model event it receives.
   */
  @Override
  public void tableChanged(TableModelEvent e) {
    _sorter.sort();
  }

}
