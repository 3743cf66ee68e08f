/*
 * A leaf row for one release version, backed by its JSON object. It gives the version, date and
 * MD5 as columns and the file name as its label. It also offers the download URL, the MD5, the
 * parsed release date and a local path limited to the update projects directory.
 */
package com.lanlarex.supporter.jrget.models;

import com.lanlarex.supporter.Constants;
import com.lanlarex.supporter.ui.jtreetable.AbstractTreeTableNode;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class ReleaseUpdateNode extends AbstractTreeTableNode
{
    private final JSONObject _releaseJson;

    public ReleaseUpdateNode(final JSONObject releaseJson)
    {
        _releaseJson = releaseJson;

        System.out.println(getReleaseDate());
    }

    public String getUrl()
    {
        return _releaseJson.getString("url");
    }

    public String getLocalFilename()
    {
        // The path is built by plain concatenation, so the directory constant must end with a
        // separator. If the directory is "/a/upd", a filename of "x.zip" gives "/a/updx.zip",
        // which fails the check below.
        final String localFilename = String.format("%s%s", Constants.UPDATE_PROJECTS_DIRECTORY, _releaseJson.getString("filename"));
        final Path baseDirectory = Paths.get(Constants.UPDATE_PROJECTS_DIRECTORY).toAbsolutePath().normalize();
        final Path localPath = Paths.get(localFilename).toAbsolutePath().normalize();
        // Path.startsWith compares whole name elements after normalizing. A filename such as
        // "../x.zip" resolves above the base and is rejected. An empty filename resolves to the
        // base itself and is also rejected.
        if (!localPath.startsWith(baseDirectory) || localPath.equals(baseDirectory))
        {
            throw new IllegalArgumentException("Release filename is outside of the update projects directory: " + localFilename);
        }
        return localFilename;
    }

    public Date getReleaseDate()
    {
        try
        {
            final String releaseDate = _releaseJson.getString("date");

            // The text must be an English month abbreviation, a two-digit day, a four-digit year
            // and a 24-hour time. A missing key or text that does not parse gives null.
            return new SimpleDateFormat("MMM dd yyyy HH:mm", Locale.ENGLISH).parse(releaseDate);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    public String getMd5()
    {
        return _releaseJson.getString("md5");
    }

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
            // get returns the raw JSON value without converting it, and throws JSONException if
            // the key is missing.
            return _releaseJson.get("version");
        }
        else if (2 == column)
        {
            return _releaseJson.get("date");
        }
        else if (3 == column)
        {
            return _releaseJson.get("md5");
        }

        return "";
    }

    @Override
    public String toString()
    {
        return _releaseJson.getString("filename");
    }
}
