/*
 * Colours each beacon table cell by the state of its unit and adds tooltips and fonts for some
 * columns. A unit announced within the last second gets a pale green row. The render call queues
 * that item, and a thread started by the constructor polls the queue every 50 ms; once the second
 * has passed, it fires a row update on the event thread so the row repaints in its normal colour.
 * Both threads share the queue under its own lock, and _table is set by each render call and read
 * by the polling thread.
 */
package com.lanlarex.supporter.beacon.renderers;

import com.lanlarex.janoslib.net.beacon.JniorInfo;
import com.lanlarex.janoslib.utils.ThreadUtils;
import com.lanlarex.supporter.JniorItem;
import com.lanlarex.supporter.NotificationCollection;
import com.lanlarex.supporter.beacon.BeaconTab;
import com.lanlarex.supporter.beacon.BeaconTableModel;
import com.lanlarex.supporter.jrget.jniordotcom.OfficialReleasesJson;
import com.lanlarex.supporter.ui.ColorConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class BeaconTableRenderer implements TableCellRenderer
{
	private final static int MILLIS_IN_SECOND = 1000;
	private final static int SECONDS_IN_MINUTE = 60;
	private final static int MINUTES_IN_HOUR = 60;
	private final static int HOURS_IN_DAY = 24;
	private final static int DAYS_IN_YEAR = 365;
	/**
	 * 365 days of 86,400,000 ms each gives 31,536,000,000 ms; casting the first factor to long
	 * keeps the product from overflowing int.
	 */
	private final static long MILLISECONDS_IN_YEAR = 
			(long) DAYS_IN_YEAR * HOURS_IN_DAY * MINUTES_IN_HOUR * SECONDS_IN_MINUTE * MILLIS_IN_SECOND;
	
	private final static Color SERIES3_DARK_GRAY = Color.decode("#999999");
	/**
	 * Shared by every instance, and DefaultTableCellRenderer returns itself as the component, so
	 * tooltip and foreground are reset on each call below.
	 */
	private final static DefaultTableCellRenderer DEFAULT_RENDERER = new DefaultTableCellRenderer();
	/**
	 * Items whose green highlight still has to be cleared, in the order they were queued and
	 * without duplicates; guarded by synchronizing on the list itself.
	 */
	private final ArrayList<JniorItem> _jniorItemsNeedingRefreshed = new ArrayList<JniorItem>();
	/**
	 * Last table rendered; items are queued only after this is set, so the polling thread never
	 * reads it before it exists.
	 */
	private JTable _table;

	public BeaconTableRenderer()
	{
		ThreadUtils.execute(() -> {
			while(true)
			{
				try
				{
					// Polls every 50 ms; an exception in one pass is printed and the loop carries
					// on.
					Thread.sleep(50);
					
					synchronized(_jniorItemsNeedingRefreshed)
					{
						if(!_jniorItemsNeedingRefreshed.isEmpty())
						{
							BeaconTableModel beaconTableModel = (BeaconTableModel) _table.getModel();
							
							do
							{
								JniorItem jniorItem = _jniorItemsNeedingRefreshed.get(0);
								
								// Example: an item announced at time t stays queued until the
								// clock passes t + 1000 ms. The loop stops at the first item still
								// inside its window, leaving it and everything after it for a
								// later pass.
								if(System.currentTimeMillis() > (jniorItem.getLastAnnounced().getTime() + 1000))
								{
									_jniorItemsNeedingRefreshed.remove(0);
									
									SwingUtilities.invokeLater(() -> {
										// The row is looked up on the event thread when the task
										// runs, since rows can move or disappear between queuing
										// and repaint; -1 means the item is gone and nothing is
										// fired.
										int row = beaconTableModel.getRowForJniorItem(jniorItem);
										
										if(-1 != row)
										{
											beaconTableModel.fireTableRowsUpdated(row, row);
											BeaconTab.LOGGER.info(String.format("refresh renderer for %s", 
													jniorItem.getJniorInfo().toString()));
										}
									});
								}
								else
								{
									break;
								}
							} while(!_jniorItemsNeedingRefreshed.isEmpty());
						}
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}, getClass().getName());
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, 
			boolean isSelected, boolean hasFocus, int row, int column)
	{
		_table = table;
		
		Component c = DEFAULT_RENDERER.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		try
		{
			BeaconTableModel model = (BeaconTableModel) table.getModel();
			
			// A view row at or past the model's row count yields null instead of a component.
			if(row >= model.getRowCount())
			{
				return null;
			}
			
			// The table passes view indices; converting to the model index keeps the right item
			// when the view is sorted or filtered.
			int jniorModelRow = table.convertRowIndexToModel(row);
			JniorItem jniorItem = model.getJniorAt(jniorModelRow);
			
			DefaultTableCellRenderer dtcr = (DefaultTableCellRenderer)c;
			// Cleared on every call because the shared component would otherwise keep the previous
			// cell's tooltip.
			dtcr.setToolTipText("");
			
			if(0 == column)
			{
				dtcr.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
			}
			
			if(null == jniorItem)
			{
				return(c);
			}
			
			JniorInfo jniorInfo = jniorItem.getJniorInfo();

			if(column < table.getColumnModel().getColumnCount())
			{
				TableColumn tableColumn = table.getColumnModel().getColumn(column);
				int columnModelIndex = tableColumn.getModelIndex();

				// Reset to black first, because the Series 3 branch and selection set white on the
				// shared component.
				c.setForeground(Color.black);
				
				// Background precedence, first match wins: announced within the last second,
				// rebooting, reboot requested, Series 3, attention flags, hovered, then
				// alternating white and light grey by view row.
				if(null != jniorInfo && !isSelected)
				{
					if(null != jniorInfo.LastAnnounced && System.currentTimeMillis() < (jniorInfo.LastAnnounced.getTime() + 1000) )
					{
						c.setBackground(ColorConstants.PALE_GREEN);
						
						synchronized(_jniorItemsNeedingRefreshed)
						{
							// contains() keeps one queue entry per item, however often its row
							// repaints during the highlight.
							if(!_jniorItemsNeedingRefreshed.contains(jniorItem))
							{
								_jniorItemsNeedingRefreshed.add(jniorItem);
							}
						}
					}
					else if(JniorInfo.REBOOTING == jniorInfo.Status)
					{
						c.setBackground(ColorConstants.PALE_RED);
					}
					else if(JniorInfo.REBOOT_REQUESTED == jniorInfo.Status)
					{
						c.setBackground(ColorConstants.PALE_PURPLE);
					}
					else if(jniorInfo.isSeries3())
					{
						c.setBackground(SERIES3_DARK_GRAY);
						c.setForeground(Color.WHITE);
						
						Calendar manufacturedCalendar = Calendar.getInstance();
						
						// Example: serial 123456789 gives 123456789 % 100000000 = 23456789, then /
						// 1000000 = 23, so year 2023. For the month, 123456789 % 100000 = 56789,
						// then / 10000 = 5, which Calendar counts from 0. Day and time keep
						// today's values.
						int year = (2000 + ((jniorInfo.getSerialNumber() % 100000000) / 1000000));
						manufacturedCalendar.set(Calendar.YEAR, year);
						
						int month = (jniorInfo.getSerialNumber() % 100000) / 10000;
						manufacturedCalendar.set(Calendar.MONTH, month);
						
						Calendar nowCalendar = Calendar.getInstance();
						
						long millis = nowCalendar.getTimeInMillis() - manufacturedCalendar.getTimeInMillis();
						
						// Counts whole 365-day years, truncated, so 2.9 years of elapsed time
						// shows as "2+".
						int yearsOld = (int)(millis / MILLISECONDS_IN_YEAR);

						dtcr.setToolTipText(yearsOld + "+ year old Series 3 Unit.  Replacement Recommended.");
					}
					else if(0 != jniorInfo.AttentionInfo)
					{
						// When attention flags are set but the unit reports neither error nor
						// warning, the background stays as the default renderer left it.
						if(jniorInfo.isError())
						{
							c.setBackground(ColorConstants.PALE_ORANGE);
						}
						else if(jniorInfo.isWarning())
						{
							c.setBackground(ColorConstants.PALE_YELLOW);
						}
					}
					else if(jniorItem.isHovered())
					{
						c.setBackground(ColorConstants.LIGHT_BLUE);
					}
					else
					{
						if(0 == (row % 2))
						{
							c.setBackground(Color.WHITE);
						}
						else
						{
							c.setBackground(ColorConstants.LIGHT_GRAY);
						}
					}

					// Model column 3 is set in italics with a tooltip for Series 4 units whose OS
					// sorts before OLDEST_OS_VERSION. The check is skipped while that value is
					// null or the row is selected.
					if((3 == columnModelIndex) && (null != OfficialReleasesJson.OLDEST_OS_VERSION))
					{
						boolean isOldOs = 0 > jniorInfo.OsVersion.compareTo(OfficialReleasesJson.OLDEST_OS_VERSION);

						if(jniorInfo.isSeries4() && isOldOs)
						{
							c.setFont(new Font("Dialog", Font.ITALIC, 12));
							dtcr.setToolTipText("Old OS.  Update recommended!");
						}
					}
				}

				// Selection overrides every background chosen above.
				if(isSelected)
				{
					c.setBackground(ColorConstants.SELECTED_BLUE);
					c.setForeground(Color.WHITE);
				}

				// Model column 9 is bold whether or not the row is selected.
				if(9==columnModelIndex)
				{
					c.setFont(new Font("Dialog", Font.BOLD, 12));
				}

				return(c);
			}

			// default renderer
			return(c);
		}
		catch(Exception ex)
		{
			// Any failure is printed and posted as a notification, and the default component is
			// still returned so the table keeps painting.
			ex.printStackTrace();
			NotificationCollection.addError("Error getting cell renderer component", ex);
		}
		
		return(c);
	}
}
