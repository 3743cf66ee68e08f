/*
 * A leaf row for one file in the update projects directory. Column 2 shows the file's
 * last-modified time, column 3 shows its MD5, and the label is the file name.
 */
package com.lanlarex.supporter.jrget.models;

import com.lanlarex.janoslib.utils.FileUtils;
import com.lanlarex.supporter.ui.jtreetable.AbstractTreeTableNode;

import java.io.File;
import java.util.Date;

public class LocalUpdateNode extends AbstractTreeTableNode
{
	//<editor-fold defaultstate="collapsed" desc="Fields">
	private final File _file;
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Constructor(s)">
	public LocalUpdateNode(final File file)
	{
		_file = file;
	}

	public File getFile()
	{
		return _file;
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Method(s)">
	@Override
	public boolean isLeaf()
	{
		return true;
	}

	@Override
	public Object getValueAt(final Object node, final int column)
	{
		if (1 == column)
		{
			return "";
		}
		else if (2 == column)
		{
			// File.lastModified returns 0 for a missing file, so the date becomes the epoch.
			return new Date(_file.lastModified());
		}
		else if (3 == column)
		{
			try
			{
				// The MD5 is computed again on every call, so each repaint of this cell reads the
				// whole file.
				return FileUtils.getFileMd5(_file.getPath());
			}
			catch (final Exception ex)
			{
				// Any read or hash failure shows this text instead of a hash.
				return "-- Unable to get local MD5";
			}

		}
		return "";
	}

	@Override
	public String toString()
	{
		return _file.getName();
	}
	//</editor-fold>
}
