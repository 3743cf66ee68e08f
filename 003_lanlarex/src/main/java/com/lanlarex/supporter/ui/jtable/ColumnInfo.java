package com.lanlarex.supporter.ui.jtable;

/**
 * Contains information concerning column in the table model and appearance
 *
 */
public class ColumnInfo {

	/**
	 * Name (used to construct the model)
	 */
	public String Name;

	/**
	 * For internal (auto) use
	 */
	public int Index;

	/**
	 * Preferred width
	 */
	public int Width;

	/**
	 * Whether visible
	 */
	public boolean Visible;

	/**
	 * Ctor (sets visible = true)
	 */
	public ColumnInfo(final String name, final int width) {
		// Columns are visible unless the three-argument constructor says otherwise.
		this(name, width, true);
	}

	/**
	 * Ctor
	 */
	public ColumnInfo(final String name, final int width, final boolean visible
	) {
		// Index is not set here and stays 0 until something assigns it.
		Name = name;
		Width = width;
		Visible = visible;
	}

}
