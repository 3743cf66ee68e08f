/*
 * Lists the regular files in the update projects directory, newest first, without storing them as
 * tree children. getChildCount and getChildAt answer from a list, creating a new LocalUpdateNode
 * per request. A daemon thread watches the directory, queues reloads of that list on the Swing
 * thread, then queues a structure-change notice to the model. The list's monitor is shared by the
 * reload and both child accessors.
 */
package com.lanlarex.supporter.jrget.models;

import com.lanlarex.supporter.Constants;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

public class LocalUpdatesNode extends DefaultTreeTableNode
{
	//<editor-fold defaultstate="collapsed" desc="Fields">
	private final UpdatesTreeTableModel _model;
	/**
	 * Holds the sorted snapshot that child indexes refer to. Every read and write holds this
	 * list's monitor.
	 */
	private final ArrayList<File> _filesList = new ArrayList<>();
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Constructor(s)">
	public LocalUpdatesNode(final UpdatesTreeTableModel model)
	{
		super("Local Update Projects");

		_model = model;

		// The first load runs on the constructing thread, before the watcher exists.
		loadLocalUpdateProjects();

		// This thread owns the WatchService for its whole life and closes it on every exit path.
		Thread watcherThread = new Thread(() ->
		{
			Path dir = Paths.get(Constants.UPDATE_PROJECTS_DIRECTORY);

			WatchService watcher = null;
			try
			{
				watcher = FileSystems.getDefault().newWatchService();
				// Registering watches only the directory's direct entries. Changes inside
				// subdirectories raise no events.
				dir.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY);
			}
			catch (IOException ex)
			{
				Logger.getLogger(LocalUpdatesNode.class.getName()).log(Level.SEVERE, null, ex);
				// If setup fails, the list stays as it was first loaded and is never refreshed.
				closeWatcher(watcher);
				return;
			}

			while (true)
			{
				WatchKey key;
				// take blocks until events arrive. An interrupt ends the loop.
				try
				{
					// wait for a key to be available
					key = watcher.take();
				}
				catch (InterruptedException x)
				{
					break;
				}

				for (WatchEvent<?> event : key.pollEvents())
				{
					WatchEvent.Kind<?> kind = event.kind();

					// A reload is queued for every event kind, OVERFLOW included, so the list is
					// rebuilt even when events were lost.
					SwingUtilities.invokeLater(this::loadLocalUpdateProjects);

					if (kind == StandardWatchEventKinds.OVERFLOW)
					{
						continue;
					}

					SwingUtilities.invokeLater(this::loadLocalUpdateProjects);
				}

				// invokeLater keeps queue order, so this notice runs after the reloads queued
				// above.
				SwingUtilities.invokeLater(() -> _model.fireTreeStructureChanged(this, null, null, null));

				// The key must be reset to receive more events. It becomes invalid when the key is
				// cancelled or the directory can no longer be watched, and the thread then stops.
				boolean valid = key.reset();
				if (!valid)
				{
					break;
				}
			}

			closeWatcher(watcher);
		}
		);
		// As a daemon thread, it does not keep the JVM alive.
		watcherThread.setDaemon(true);
		watcherThread.start();
	}
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Method(s)">
	private void loadLocalUpdateProjects()
	{
		synchronized (_filesList)
		{
			_filesList.clear();

			File updateProjectsDirectory = new File(Constants.UPDATE_PROJECTS_DIRECTORY);
			File[] files = updateProjectsDirectory.listFiles();

			if (0 < files.length)
			{
				/**
				 * filter out non-files
				 */
				for (File file : files)
				{
					// Directories are skipped, so only regular files appear as children.
					if (file.isFile())
					{
						_filesList.add(file);
					}
				}

				// The comparison is negated to sort newest first. Times 100 and 200 put the file
				// at 200 first.
				_filesList.sort((File o1, File o2) ->
				{
					return -Long.valueOf(o1.lastModified()).compareTo(o2.lastModified());
				});
			}

			// Real child nodes are dropped because the child count and lookups come only from
			// _filesList.
			if (0 < super.getChildCount())
			{
				super.removeAllChildren();
			}
		}
	}

	private static void closeWatcher(final WatchService watcher)
	{
		if (watcher != null)
		{
			try
			{
				watcher.close();
			}
			catch (IOException ex)
			{
				Logger.getLogger(LocalUpdatesNode.class.getName()).log(Level.WARNING, null, ex);
			}
		}
	}

	@Override
	public String toString()
	{
		// Shows the label with the list size, for example "Local Update Projects (3)".
		return String.format("%s (%d)", super.getUserObject(), getChildCount());
	}

	@Override
	public Object getValueAt(final Object node, final int column)
	{
		return "";
	}

	@Override
	public boolean isLeaf()
	{
		return false;
	}

	@Override
	public int getChildCount()
	{
		int size;

		synchronized (_filesList)
		{
			size = _filesList.size();
		}
		
		return size;
	}

	@Override
	public TreeNode getChildAt(final int index)
	{
		LocalUpdateNode node;

		synchronized (_filesList)
		{
			// An index outside the list throws IndexOutOfBoundsException. The same index gives a
			// different node object on each call.
			node = new LocalUpdateNode(_filesList.get(index));
		}
		
		return node;
	}
	//</editor-fold>
}
