/*
 * Supplies the fixed list of device types for a combo box, each entry a NameValuePair, with an
 * empty pair first as a blank choice.
 */
package com.lanlarex.supporter.cinema;

import com.lanlarex.janoslib.collections.NameValuePair;

/**
 * Typed on Object, so the combo box returns its selection as Object and callers must cast it to
 * NameValuePair.
 */
class DeviceTypeModel extends javax.swing.DefaultComboBoxModel<Object> {

	/**
	 * DefaultComboBoxModel selects the first array element on construction, so the blank pair
	 * starts selected. The order of this array is the order the entries appear in the list.
	 */
	public DeviceTypeModel() {
		super(new NameValuePair[]{
			new NameValuePair("", ""),
			new NameValuePair("RAW SERIAL", "Raw Serial"),
			new NameValuePair("RAW ETHERNET", "Raw Ethernet"),
			new NameValuePair("RAW UDP", "Raw UDP"),
			new NameValuePair("HTTP Request", "HTTP Request"),
			new NameValuePair("BARCO", "Barco Projector"),
			new NameValuePair("CHRISTIE", "Christie Projector"),
			new NameValuePair("DOLBY CP650 SERIAL", "Dolby CP650 Serial"),
			new NameValuePair("DOLBY CP650 ETHERNET", "Dolby CP650 Ethernet"),
			new NameValuePair("DOLBY CP750 SERIAL", "Dolby CP750 Serial"),
			new NameValuePair("DOLBY CP750 ETHERNET", "Dolby CP750 Ethernet"),
			new NameValuePair("DOLBY CP850", "Dolby CP850 Serial"),
			new NameValuePair("DOLBY CP850 ETHERNET", "Dolby CP850 Ethernet"),
			new NameValuePair("DOLBY 3D DFC100 SERIAL", "Dolby 3D DFC100 Serial"),
			new NameValuePair("DOLBY 3D DFC100 ETHERNET", "Dolby 3D DFC100 Ethernet"),
			new NameValuePair("NEC", "NEC Projector"),
			new NameValuePair("NEC SERIES 2", "NEC Series 2 Projector"),
			new NameValuePair("NEC VT700 SERIAL", "NEC VT700 Serial"),
			new NameValuePair("QSC DCP300 ETHERNET", "QSC DCP300 Ethernet"),
			new NameValuePair("USL JSD100 ETHERNET", "USL JSD 100 Ethernet")
		});
	}
}
