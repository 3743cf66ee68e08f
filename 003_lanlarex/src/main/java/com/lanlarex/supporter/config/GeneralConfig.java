/*
 * Keeps general user-interface preferences in one JSON file through static getter and setter pairs
 * on a single instance: the view mode, main-menu icon options, a skipped version string and an
 * OS-version display flag. Each call locks that instance and reloads the file if its modification
 * time has changed since the last load or save. Setters write the value and save through
 * changed(), which notifies registered listeners first. Most getters store a default through their
 * setter when the key is absent, so the first read also creates the entry in the file.
 */
package com.lanlarex.supporter.config;

import com.lanlarex.supporter.Constants;

import java.io.File;

public class GeneralConfig extends JsonConfigFile {

    /**
     * Key names in the JSON file; protected gives access to other classes in this package as well
     * as to subclasses.
     */
    protected static final String VIEW = "view";
    protected static final String MAIN_MENU_USE_ICONS = "mainMenuUseIcons";
    protected static final String SHOW_CINEMA = "showCinemaInMainMenu";
    protected static final String ICONS_WITH_TEXT = "iconsWithText";
    protected static final String SKIP_VERSION = "skipVersion";
    protected static final String SHOW_FULL_OS_VERSION = "showFullOsVersion";

    private static final File CONFIG_JSON_FILE = new File(Constants.CONFIG_DIRECTORY + "GeneralConfig.json");
    private static final GeneralConfig INSTANCE = new GeneralConfig();

    public static GeneralConfig getInstance() {
        return INSTANCE;
    }

    private GeneralConfig() {
        super(CONFIG_JSON_FILE);
    }

    public static String getView() {

        synchronized (INSTANCE) {
            INSTANCE.shouldReloadConfig();
            // The default "split-pane" is saved through setView; getString throws if the stored
            // value is not a string.
            if (!INSTANCE._configJson.has(VIEW)) {
                setView("split-pane");
            }
            return INSTANCE._configJson.getString(VIEW);
        }
    }

    public static void setView(String view) {
        synchronized (INSTANCE) {
            INSTANCE.shouldReloadConfig();
            INSTANCE._configJson.put(VIEW, view);
            INSTANCE.changed();
        }
    }

    public static boolean getMainMenuUseIcons() {
        synchronized (INSTANCE) {
            INSTANCE.shouldReloadConfig();
            // Main-menu icons and the cinema entry both default to true, unlike the other flags
            // here, which default to false.
            if (!INSTANCE._configJson.has(MAIN_MENU_USE_ICONS)) {
                setMainMenuUseIcons(true);
            }
            return INSTANCE._configJson.getBoolean(MAIN_MENU_USE_ICONS);
        }
    }

    public static void setMainMenuUseIcons(boolean mainMenuUseIcons) {
        synchronized (INSTANCE) {
            INSTANCE.shouldReloadConfig();
            INSTANCE._configJson.put(MAIN_MENU_USE_ICONS, mainMenuUseIcons);
            INSTANCE.changed();
        }
    }

    public static boolean getShowCinemaInMainMenu() {
        synchronized (INSTANCE) {
            INSTANCE.shouldReloadConfig();
            if (!INSTANCE._configJson.has(SHOW_CINEMA)) {
                setShowCinemaInMainMenu(true);
            }
            return INSTANCE._configJson.getBoolean(SHOW_CINEMA);
        }
    }

    public static void setShowCinemaInMainMenu(boolean showCinemaInMainMenu) {
        synchronized (INSTANCE) {
            INSTANCE.shouldReloadConfig();
            INSTANCE._configJson.put(SHOW_CINEMA, showCinemaInMainMenu);
            INSTANCE.changed();
        }
    }

    public static boolean getIconsWithText() {
        synchronized (INSTANCE) {
            INSTANCE.shouldReloadConfig();
            if (!INSTANCE._configJson.has(ICONS_WITH_TEXT)) {
                setIconsWithText(false);
            }
            return INSTANCE._configJson.getBoolean(ICONS_WITH_TEXT);
        }
    }

    public static void setIconsWithText(boolean showIconsWithText) {
        synchronized (INSTANCE) {
            INSTANCE.shouldReloadConfig();
            INSTANCE._configJson.put(ICONS_WITH_TEXT, showIconsWithText);
            INSTANCE.changed();
        }
    }

    public static String getSkipVersion() {
        synchronized (INSTANCE) {
            INSTANCE.shouldReloadConfig();
            // When no skipped version is stored, this returns the empty string without storing it,
            // so this getter never writes the file.
            if (!INSTANCE._configJson.has(SKIP_VERSION)) {
                return "";
            }

            return INSTANCE._configJson.getString(SKIP_VERSION);
        }
    }

    /**
     * Named without the set prefix, but it works like the other setters: it stores the value and
     * saves it at once.
     */
    public static void skipVersion(String skipVersion) {
        synchronized (INSTANCE) {
            INSTANCE.shouldReloadConfig();
            INSTANCE._configJson.put(SKIP_VERSION, skipVersion);
            INSTANCE.changed();
        }
    }

    public static boolean getShowFullOsVersion() {
        synchronized (INSTANCE) {
            INSTANCE.shouldReloadConfig();
            // Defaults to false and is saved on first read, like the icons-with-text flag.
            if (!INSTANCE._configJson.has(SHOW_FULL_OS_VERSION)) {
                setShowFullOsVersion(false);
            }
            return INSTANCE._configJson.getBoolean(SHOW_FULL_OS_VERSION);
        }
    }

    public static void setShowFullOsVersion(boolean showFullOsVersion) {
        synchronized (INSTANCE) {
            INSTANCE.shouldReloadConfig();
            INSTANCE._configJson.put(SHOW_FULL_OS_VERSION, showFullOsVersion);
            INSTANCE.changed();
        }
    }

}
