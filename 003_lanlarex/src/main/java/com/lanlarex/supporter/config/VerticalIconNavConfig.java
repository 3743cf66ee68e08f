/*
 * Singleton JSON config for the vertical icon navigation, kept in VerticalIconConfig.json in the
 * config directory; getInstance returns the one eagerly built instance.
 */
package com.lanlarex.supporter.config;

import com.lanlarex.supporter.Constants;

import java.io.File;

public class VerticalIconNavConfig
    extends JsonConfigFile
{
   protected static final String SHOW_TEXT = "shouldShowText";
   
   private static final File VERTICAL_ICON_CONFIG_JSON_FILE = new File(Constants.CONFIG_DIRECTORY + "VerticalIconConfig.json");
   /**
    * Must stay below the file constant: static fields initialise in order, so the constructor
    * would otherwise receive null.
    */
   private static final VerticalIconNavConfig INSTANCE = new VerticalIconNavConfig();

   public static VerticalIconNavConfig getInstance()
   {
      return INSTANCE;
   }

   private VerticalIconNavConfig()
   {
      super(VERTICAL_ICON_CONFIG_JSON_FILE);
   }   
}
