package com.lanlarex.supporter;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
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

    /** calls the condition until it gives a value other than null or false, for up to 30 s */
    public static <T> T waitFor( Callable<T> condition ) throws Exception
    {
        for ( int i = 0; i < 300; i++ )
        {
            T value = condition.call();
            if ( null != value && !Boolean.FALSE.equals( value ) )
                return value;
            Thread.sleep( 100 );
        }
        throw new AssertionError( "timed out" );
    }

    /** the first component below the container of the given type that passes the test */
    public static <T extends Component> T find( Container container, Class<T> type, Predicate<T> test )
    {
        for ( Component component : container.getComponents() )
        {
            if ( type.isInstance( component ) && test.test( type.cast( component ) ) )
                return type.cast( component );
            if ( component instanceof Container )
            {
                T found = find( ( Container ) component, type, test );
                if ( null != found )
                    return found;
            }
        }
        return null;
    }

    public static AbstractButton button( Container container, String text )
    {
        return find( container, AbstractButton.class, button -> text.equals( button.getText() ) );
    }
}
