package com.lanlarex.supporter;

import java.awt.Component;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/** Opens the supporter's window once per test run, as main does, and finds its menu items. */
public class TestWindow
{
    public static synchronized SupporterMain open() throws Exception
    {
        if ( null == SupporterMain.INSTANCE )
        {
            SupporterMain.main( new String[ 0 ] );
            for ( int i = 0; i < 100 && ( null == SupporterMain.INSTANCE || !SupporterMain.INSTANCE.isShowing() ); i++ )
                Thread.sleep( 100 );
            SwingUtilities.invokeAndWait( () -> { } );
        }
        return SupporterMain.INSTANCE;
    }

    public static JMenuBar menuBar() throws Exception
    {
        for ( Component component : open().getComponents() )
            if ( component instanceof JMenuBar )
                return ( JMenuBar ) component;
        return null;
    }

    public static JMenu menu( String text ) throws Exception
    {
        JMenuBar menuBar = menuBar();
        for ( int i = 0; i < menuBar.getMenuCount(); i++ )
            if ( text.equals( menuBar.getMenu( i ).getText() ) )
                return menuBar.getMenu( i );
        return null;
    }

    /** the first item of the menu whose text starts with the given text */
    public static JMenuItem item( String menuText, String itemText ) throws Exception
    {
        JMenu menu = menu( menuText );
        for ( int i = 0; i < menu.getItemCount(); i++ )
        {
            JMenuItem item = menu.getItem( i );
            if ( null != item && item.getText().startsWith( itemText ) )
                return item;
        }
        return null;
    }
}
