/*
 * Builds the Beacon menu, whose items act on the shared BeaconTab and Beacon singletons: querying
 * all units or the selected one, choosing table columns and showing previously seen units. A menu
 * listener re-checks the selection each time the menu opens. As a result, Query is enabled only
 * while at least one unit is selected.
 */
package com.lanlarex.supporter.beacon.menus;

import com.lanlarex.janoslib.net.beacon.Beacon;
import com.lanlarex.janoslib.net.beacon.JniorInfo;
import com.lanlarex.janoslib.net.beacon.commands.QueryCommand;
import com.lanlarex.supporter.JniorItem;
import com.lanlarex.supporter.beacon.BeaconTab;
import com.lanlarex.supporter.beacon.BeaconTableColumnModel;
import com.lanlarex.supporter.beacon.dialogs.SelectBeaconColumnsDialog;
import com.lanlarex.supporter.ui.menus.MenuAdapter;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.event.MenuEvent;

public class BeaconMenu extends JMenu {
  private JMenuItem _menuQuery;

  public BeaconMenu() {
    super("Beacon");
    createMenu();
  }

  private void createMenu() {
    // This listener runs on every menu open and reads _menuQuery, which addQuery sets below. It
    // therefore relies on createMenu finishing before the menu is first shown.
    super.addMenuListener(new MenuAdapter() {
      @Override
      public void menuSelected(MenuEvent e) {
        boolean selectedJniors = 0 < BeaconTab.getInstance().selectedJniorCount();
        _menuQuery.setEnabled(selectedJniors);
      }
    });

    this.addQueryAll();
    this.addQuery();
    super.addSeparator();
    this.addSelectColumnsMenuItem();
    this.addShowPreviouslySeen();
    this.addJniorMenuItem();
  }

  private void addQueryAll() {
    JMenuItem menuItem = new JMenuItem("Query All");
    menuItem.addActionListener((e) -> {
      BeaconTab.getInstance().queryAll();
    });

    super.add(menuItem);
  }

  private void addQuery() {
    _menuQuery = new JMenuItem("Query");
    _menuQuery.addActionListener((e) -> {
      // The item is enabled only if a selection existed when the menu opened; the selected item is
      // fetched again at click time.
      JniorItem jniorItem = BeaconTab.getInstance().getSelectedJniorItem();
      JniorInfo jniorInfo = jniorItem.getJniorInfo();

      Beacon.getInstance().broadcastCommand(new QueryCommand(jniorInfo.getSerialNumber()));
    });

    super.add(_menuQuery);
  }

  private void addSelectColumnsMenuItem() {
    JMenuItem menuItem = new JMenuItem("Select Columns");
    menuItem.addActionListener((e) -> {
      JTable table = BeaconTab.getInstance().getTable();
      // The cast assumes BeaconTab installs a BeaconTableColumnModel on its table; any other model
      // throws ClassCastException.
      BeaconTableColumnModel beaconTableColumnModel = (BeaconTableColumnModel)table.getColumnModel();
      SelectBeaconColumnsDialog showBeaconColumnsDialog = new SelectBeaconColumnsDialog(null, true);
      showBeaconColumnsDialog.setColumnModel(beaconTableColumnModel);
      showBeaconColumnsDialog.setVisible(true);
      // The header is revalidated after the dialog call so that column changes made through the
      // model are laid out.
      table.getTableHeader().revalidate();
    });

    super.add(menuItem);
  }

  private void addShowPreviouslySeen() {
    JMenuItem menuItem = new JMenuItem("Show Previously Seen Units");
    menuItem.addActionListener((e) -> {
      BeaconTab.getInstance().showPreviouslySeen();
    });

    super.add(menuItem);
  }

  private void addJniorMenuItem() {
    JMenuItem menuItem = new JMenuItem("Add JNIOR to the list");
    menuItem.addActionListener((e) -> {
    });
    super.add(menuItem);
  }

}
