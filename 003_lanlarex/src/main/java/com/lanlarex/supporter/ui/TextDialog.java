/*
 * A standalone window that shows text in a scrollable, dark, monospaced text pane, with helpers to
 * replace or append text, move the caret and toggle editing. The constructor builds the components
 * and then fixes the window at 1024 by 768, overriding the size pack chose. main tries the Nimbus
 * look and feel, logging any failure and keeping the default. It then opens the window on the
 * event dispatch thread and exits the program when the window closes.
 */
package com.lanlarex.supporter.ui;

import com.lanlarex.janoslib.utils.ExceptionUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.StyledDocument;

public class TextDialog extends JFrame {

  /**
   * Creates new form TextDialog
   */
  public TextDialog( java.awt.Frame parent, boolean modal ) {
    initComponents();

    // Runs after initComponents, so this size replaces the one pack computed.
    this.setSize( 1024, 768 );


  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings( "unchecked" )
  private void initComponents() {

    jScrollPane2 = new JScrollPane();
    textPane = new JTextPane();

    // Closing by itself only disposes this window; main adds its own handler that ends the
    // program.
    setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );

    textPane.setBackground( new Color( 51, 51, 51 ) );
    textPane.setFont( new Font( "Monospaced", 0, 12 ) );
    textPane.setForeground( new Color( 240, 240, 240 ) );
    textPane.setText( "This is some simple text" );
    jScrollPane2.setViewportView( textPane );

    getContentPane().add( jScrollPane2, BorderLayout.CENTER );

    pack();
  }

  /**
   * @param args the command line arguments
   */
  public static void main( String args[] ) {
    /* Set the Nimbus look and feel */
    /* If Nimbus is not available, stay with the default look and feel. */
    try {
      // Stops at the first installed look and feel named Nimbus; if there is none, the default
      // stays in place and nothing is logged.
      for ( UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels() ) {
        if ( "Nimbus".equals( info.getName() ) ) {
          UIManager.setLookAndFeel( info.getClassName() );
          break;
        }
      }
    } catch ( ClassNotFoundException ex ) {
      // Each failure is logged as a full stack trace at severe level, and startup continues with
      // the current look and feel.
      String stacktrace = ExceptionUtils.getStackTrace( ex );
      java.util.logging.Logger.getLogger( TextDialog.class.getName() ).severe( stacktrace );
    } catch ( InstantiationException ex ) {
      String stacktrace = ExceptionUtils.getStackTrace( ex );
      java.util.logging.Logger.getLogger( TextDialog.class.getName() ).severe( stacktrace );
    } catch ( IllegalAccessException ex ) {
      String stacktrace = ExceptionUtils.getStackTrace( ex );
      java.util.logging.Logger.getLogger( TextDialog.class.getName() ).severe( stacktrace );
    } catch ( UnsupportedLookAndFeelException ex ) {
      String stacktrace = ExceptionUtils.getStackTrace( ex );
      java.util.logging.Logger.getLogger( TextDialog.class.getName() ).severe( stacktrace );
    }

    /* Create and display the dialog */
    java.awt.EventQueue.invokeLater( new Runnable() {
      public void run() {
        TextDialog dialog = new TextDialog( new JFrame(), true );
        dialog.addWindowListener( new WindowAdapter() {
          @Override
          public void windowClosing( WindowEvent e ) {
            // windowClosing runs before the dispose set as the default close operation, so this
            // ends the whole JVM in the standalone run.
            System.exit( 0 );
          }
        } );
        dialog.setVisible( true );
      }
    } );
  }

  private JScrollPane jScrollPane2;
  private JTextPane textPane;

  public JTextPane getTextPane() {
    return textPane;
  }

  public void setText( String s ) {
    textPane.setText( s );
  }

  public void appendText( String s ) {
    try {
      StyledDocument doc = textPane.getStyledDocument();
      // Inserting at the current length appends at the end with no character attributes, leaving
      // the earlier text and its styling untouched.
      doc.insertString( doc.getLength(), s, null );
    } catch ( BadLocationException ex ) {
    }
  }

  public void setCaretPosition( int pos ) {
    // -1 stands for the end of the document, so in a 120-character document the caret goes to 120.
    // Any other value is passed through and must lie between 0 and the document length, or
    // JTextComponent throws IllegalArgumentException.
    if ( -1 == pos ) {
      Document doc = textPane.getDocument();
      if ( null != doc ) {
        pos = doc.getLength();
      }
    }

    textPane.setCaretPosition( pos );
  }

  public void setEditable( boolean b ) {
    textPane.setEditable( b );
  }


}
