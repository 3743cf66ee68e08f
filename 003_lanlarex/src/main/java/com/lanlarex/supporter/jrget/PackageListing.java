/*
 * Singleton that fetches the package release listing to a local file and reads it back, indexing
 * every listed version by its MD5. download writes the file. getListing parses it and fills the
 * shared MD5 map, which getMd5Map exposes and which stays empty until getListing has run.
 */
package com.lanlarex.supporter.jrget;

import com.lanlarex.supporter.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackageListing
{

	private static final PackageListing INSTANCE = new PackageListing();
	/**
	 * This is plain concatenation, so JRGET_PACKAGES_FOLDER must end with a path separator.
	 */
	private static final String PACKAGES_FILENAME = String.format("%s%s", Constants.JRGET_PACKAGES_FOLDER, "releases.json");
	private static final HashMap<String, JSONObject> Md5Map = new HashMap<>();

	public static PackageListing getInstance()
	{
		return INSTANCE;
	}

	public void update()
	{
		download();
		
	}
	
	public void download()
	{
		HttpFile httpFile = new HttpFile("https://vendor.example/downloads");
		httpFile.download(PACKAGES_FILENAME);
	}
	
	public JSONObject getListing()
	{
		JSONObject packageListingJson = null;

		String jsonString = null;
		try
		{
			File packagesFile = new File(PACKAGES_FILENAME);
			// With no file, null is returned and the MD5 map is left as it was.
			if (packagesFile.exists())
			{
				try (BufferedReader br = new BufferedReader(new FileReader(packagesFile)))
				{
					StringBuilder sb = new StringBuilder();
					String line = br.readLine();

					while (line != null)
					{
						sb.append(line);
						sb.append(System.lineSeparator());
						line = br.readLine();
					}
					jsonString = sb.toString();

					packageListingJson = new JSONObject(jsonString);
				}

				JSONObject downloadsJson = packageListingJson.getJSONObject("downloads");

				for (String projectName : downloadsJson.keySet())
				{
					JSONObject projectsJson = downloadsJson.getJSONObject(projectName);

					JSONArray versionsJsonArray = projectsJson.getJSONArray("versions");
					for (int i = 0; i < versionsJsonArray.length(); i++)
					{
						JSONObject versionJson = versionsJsonArray.getJSONObject(i);
						String md5 = versionJson.getString("md5");
						// Keys are lowercased, so lookups must lowercase too. A repeated MD5 keeps
						// the last version seen, and entries from earlier calls are never removed.
						md5 = md5.toLowerCase();
						Md5Map.put(md5, versionJson);
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Any read, parse or missing-key error is only logged. The return value is still the
			// parsed object if the failure came after parsing.
			Logger.getGlobal().severe(ex.getMessage());
		}

		return packageListingJson;
	}

	public HashMap<String, JSONObject> getMd5Map()
	{
		return Md5Map;
	}
	
}
