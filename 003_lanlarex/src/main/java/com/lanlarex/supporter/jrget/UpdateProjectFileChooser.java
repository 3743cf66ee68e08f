/*
 * Sets up a file chooser that opens in the update projects directory. Its only custom filter shows
 * directories, so the user can still navigate, and .zip files that contain an entry ending in
 * ".ldr", matched without regard to case. A zip that cannot be read is hidden, and an error is
 * reported once per path.
 */
package com.lanlarex.supporter.jrget;

import com.lanlarex.janoslib.utils.ZipUtils;
import com.lanlarex.supporter.Constants;
import com.lanlarex.supporter.NotificationCollection;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileFilter;

class UpdateProjectFileChooser extends DescendingDateFileChooser
{
	public UpdateProjectFileChooser()
	{
		// Index 0 is the first filter already installed. It is removed so that the filter added
		// below is the one offered.
		super.removeChoosableFileFilter(super.getChoosableFileFilters()[0]);

		super.setCurrentDirectory(new File(Constants.UPDATE_PROJECTS_DIRECTORY));

		super.addChoosableFileFilter(new FileFilter()
		{
			private final Pattern LdrPattern = Pattern.compile("\\.ldr$", Pattern.CASE_INSENSITIVE);

			// Remembers the paths already reported, so a failing file that is filtered again does
			// not add the same error twice.
			private final Set<String> reportedPaths = new HashSet<>();

			@Override
			public boolean accept(final File file)
			{
				if (file.isDirectory())
				{
					return true;
				}

				final String name = file.getName();

				// The ".zip" test is case-sensitive, while the ".ldr" pattern is not.
				boolean isUpdateProject = name.endsWith(".zip");
				if (isUpdateProject)
				{
					try
					{
						boolean ldrFound = ZipUtils.findEntry(file.getPath(), LdrPattern);
						// Each file is accepted only if both tests pass.
						isUpdateProject &= ldrFound;
					}
					catch (final Exception ex)
					{
						isUpdateProject = false;
						if (reportedPaths.add(file.getPath()))
						{
							NotificationCollection.addError("Error looking for ldr file in potential update project" + file.getPath(), ex);
						}
					}
				}

				return isUpdateProject;
			}

			@Override
			public String getDescription()
			{
				return "Update Projects";
			}
		});
	}
}
