/*
 * Keeps a subclass's settings in a properties file in the config directory, named after the
 * runtime class. The _props table is only created by loadConfig, so loadConfig must run before
 * saveConfig or changed. It layers the file's entries over the shared DEFAULT_PROPS and then
 * rewrites the file. changed notifies every registered ChangeListener before saving.
 */
package com.lanlarex.supporter.config;

import com.lanlarex.supporter.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PropertiesSettings
{
   /**
    * Shared by every subclass; getProperty on _props falls back to it, but store never writes
    * these defaults out.
    */
   protected static final Properties DEFAULT_PROPS = new Properties();
   private final String _filename;
   protected Properties _props;
   private ArrayList<ChangeListener> _listenerList = new ArrayList<>();

   protected PropertiesSettings()
   {
      super();

      // getClass() gives the runtime subclass, so a class com.x.Foo maps to CONFIG_DIRECTORY +
      // "com.x.Foo.properties". The directory string is joined without a separator.
      _filename = String.format("%s%s.properties", Constants.CONFIG_DIRECTORY, getClass().getName());
   }

   public void addChnageListener(ChangeListener listener)
   {
      _listenerList.add(listener);
   }
   
   protected void changed()
   {
      // Each listener gets its own ChangeEvent with this as source, and all of them run before the
      // file is rewritten.
      for(ChangeListener listener : _listenerList)
         listener.stateChanged(new ChangeEvent(this));
      saveConfig();
   }      

   protected void loadConfig()
   {
      _props = new Properties(DEFAULT_PROPS);
      File propsFile = new File(_filename);
      try (FileReader reader = new FileReader(propsFile))
      {
         _props.load(reader);
      }
      catch(FileNotFoundException ex)
      {
         // A missing file is only printed; loading goes on with defaults alone.
         ex.printStackTrace();
      }
      catch(IOException ex)
      {
         ex.printStackTrace();
      }
     
      // Writing here creates the file on first run, holding only the entries that were loaded.
      saveConfig(_props);
   }
      
   protected void saveConfig()
   {
      saveConfig(_props);
   }
   
   private void saveConfig(Properties props)
   {
      File propsFile = new File(_filename);
      try (Writer writer = new FileWriter(propsFile))
      {
         props.store(writer, "vertical nav settings");
      }
      catch(FileNotFoundException ex)
      {
         ex.printStackTrace();
      }
      catch(IOException ex)
      {
         ex.printStackTrace();
      }
   }   
}
