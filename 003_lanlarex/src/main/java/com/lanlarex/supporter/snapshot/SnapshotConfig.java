package com.lanlarex.supporter.snapshot;

import com.lanlarex.janoslib.utils.FileUtils;
import com.lanlarex.supporter.RollingLog;
import com.lanlarex.supporter.SupporterMain;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder for the snapshot action lists. The parsed JSON is reloaded whenever the
 * file's modification time differs from the one last recorded.
 */
public class SnapshotConfig
{
	private static final Logger LOGGER = RollingLog.getLogger( "SnapshotConfig" );

	private static final File SNAPSHOT_CONFIG_JSON_FILE = new File( SupporterMain.CONFIG_DIRECTORY + "SnapshotConfig.json" );
	/**
	 * Starting at 0 makes the first check reload, because an existing file's modification time
	 * will not equal 0.
	 */
	private static long LAST_MODIFIED_TIME = 0;

	private static JSONObject _snapshotConfigJson = new JSONObject();

	private SnapshotConfig()
	{
	}

	/**
	 * A missing file triggers a load on every call. That load writes the file back, so later calls
	 * only reload after a change.
	 */
	private static void checkForUpdate()
	{
		synchronized ( SNAPSHOT_CONFIG_JSON_FILE )
		{
			LOGGER.info( "checking config file existance and modification time" );

			//	If it exists and isn't new, just return
			if ( !SNAPSHOT_CONFIG_JSON_FILE.exists() || SNAPSHOT_CONFIG_JSON_FILE.lastModified() != LAST_MODIFIED_TIME )
				loadSnapshotConfigJson();
		}
	}

	private static void loadSnapshotConfigJson()
	{
		synchronized ( SNAPSHOT_CONFIG_JSON_FILE )
		{
			try
			{
				LOGGER.info( "loading " + SNAPSHOT_CONFIG_JSON_FILE );

				if ( SNAPSHOT_CONFIG_JSON_FILE.exists() )
				{
					//	Store the last modified time
					final String _snapshotConfigJsonFileContent = FileUtils.readAllText( SNAPSHOT_CONFIG_JSON_FILE.getPath() );
					// The time is recorded before parsing. If the content is not valid JSON, the
					// previous config stays in memory and the file is not parsed again until it
					// changes.
					LAST_MODIFIED_TIME = SNAPSHOT_CONFIG_JSON_FILE.lastModified();
					_snapshotConfigJson = new JSONObject( _snapshotConfigJsonFileContent );
				}
				else
				{
					LAST_MODIFIED_TIME = System.currentTimeMillis();
					_snapshotConfigJson = new JSONObject();
				}

				if ( !_snapshotConfigJson.has( "PreSnapshotActions" ) )
				{
					_snapshotConfigJson.put( "PreSnapshotActions", new String[0] );
					saveConfig();
				}

				// Defaults come first, followed by configured entries not already present, in file
				// order. The file is rewritten when such an extra entry exists or a default is
				// missing, so a file listing only the defaults is left untouched.
				String[] commands = new String[] //
						{
								"date", "stats", "jrflash", "iolog", "iolog -a", //
								"extern", "ps", "ps -v", "thd", //
								"ipconfig", "netstat", "netstat -c" };

				ArrayList<String> combined = new ArrayList<>( Arrays.asList( commands ) );
				boolean updated = false;

				String[] preSnapshotActionStrings = getPreSnapshotActionsArray();
				for ( int i = 0; i < preSnapshotActionStrings.length; i++ )
				{
					String s = preSnapshotActionStrings[i];

					//	Append configured actions that are not among the defaults
					int index = combined.indexOf( s );
					if ( -1 == index )
						updated = combined.add( s );
				}

				if ( updated || combined.size() != preSnapshotActionStrings.length )
				{
					preSnapshotActionStrings = combined.toArray( new String[combined.size()] );
					_snapshotConfigJson.put( "PreSnapshotActions", preSnapshotActionStrings );
					saveConfig();
				}

				if ( !_snapshotConfigJson.has( "PostSnapshotActions" ) )
				{
					_snapshotConfigJson.put( "PostSnapshotActions", new String[0] );
					saveConfig();
				}

				commands = new String[] //
				{
						"rm jniorio.log", "rm auxio.log" };

				combined = new ArrayList<>( Arrays.asList( commands ) );
				updated = false;

				String[] postSnapshotActionStrings = getPostSnapshotActionsArray();
				for ( int i = 0; i < postSnapshotActionStrings.length; i++ )
				{
					String s = postSnapshotActionStrings[i];

					//	Append configured actions that are not among the defaults
					int index = combined.indexOf( s );
					if ( -1 == index )
						updated = combined.add( s );
				}

				if ( updated || combined.size() != postSnapshotActionStrings.length )
				{
					postSnapshotActionStrings = combined.toArray( new String[combined.size()] );
					_snapshotConfigJson.put( "PostSnapshotActions", postSnapshotActionStrings );
					saveConfig();
				}
			}
			catch ( Exception ex )
			{
				//	Intentionally capture exceptions and print the stack trace.
				ex.printStackTrace();

				//	Keep the getters usable when nothing valid has been loaded yet
				if ( !_snapshotConfigJson.has( "PreSnapshotActions" ) )
					_snapshotConfigJson.put( "PreSnapshotActions", new JSONArray() );
				if ( !_snapshotConfigJson.has( "PostSnapshotActions" ) )
					_snapshotConfigJson.put( "PostSnapshotActions", new JSONArray() );
			}
		}
	}

	/**
	 * Callers hold the lock on SNAPSHOT_CONFIG_JSON_FILE. Write errors are only printed, so memory
	 * and file can differ afterwards.
	 */
	private static void saveConfig()
	{
		try
		{
			LOGGER.info( "saving " + SNAPSHOT_CONFIG_JSON_FILE );

			//	Write the json with a pretty-printed indent of 2
			final String snapshotConfigJsonFileContent = _snapshotConfigJson.toString( 2 );
			FileUtils.writeAllBytes( SNAPSHOT_CONFIG_JSON_FILE.getPath(), snapshotConfigJsonFileContent.getBytes() );
		}
		catch ( IOException | JSONException ex )
		{
			//	Intentionally capture IO/JSON exceptions and print the stack trace.
			ex.printStackTrace();
		}
	}

	/**
	 * Each call may reload from disk and returns a new array.
	 */
	public static String[] getPreSnapshotActionsArray()
	{
		checkForUpdate();

		JSONArray jsonArray = _snapshotConfigJson.getJSONArray( "PreSnapshotActions" );
		String[] stringArray = new String[jsonArray.length()];

		for ( int i = 0; i < stringArray.length; i++ )
		{
			stringArray[i] = jsonArray.getString( i );
		}

		return stringArray;
	}

	public static String[] getPostSnapshotActionsArray()
	{
		checkForUpdate();

		JSONArray jsonArray = _snapshotConfigJson.getJSONArray( "PostSnapshotActions" );
		String[] stringArray = new String[jsonArray.length()];

		for ( int i = 0; i < stringArray.length; i++ )
		{
			stringArray[i] = jsonArray.getString( i );
		}

		return stringArray;
	}
}
