package com.lanlarex.supporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import org.junit.jupiter.api.Test;

public class SupporterMainTest
{
    @Test
    public void windowOpensWithItsMenusAndTabs() throws Exception
    {
        assertTrue( TestWindow.open().isShowing() );
        JTabbedPane tabs = SupporterMain.getTabPane();
        assertEquals( "Beacon", tabs.getTitleAt( 0 ) );
        assertEquals( "Snapshot", tabs.getTitleAt( 1 ) );
        assertEquals( "Backup", tabs.getTitleAt( 2 ) );
        assertEquals( "Open Update", tabs.getTitleAt( 3 ) );
        JMenuBar menuBar = TestWindow.menuBar();
        List<String> visible = new ArrayList<>();
        for ( int i = 0; i < menuBar.getMenuCount(); i++ )
            if ( menuBar.getMenu( i ).isVisible() )
                visible.add( menuBar.getMenu( i ).getText() );
        assertEquals( List.of( "File", "Beacon", "Snapshot", "Update Project", "Backup", "Tools", "Help" ), visible );
        assertFalse( TestWindow.menu( "Device File" ).isVisible() );
    }
}
