/*
 * Swing dialog that edits an update project's ordered list of steps on a temporary working copy
 * and then packages that copy to a file the user picks. setUpdateProject must run before the
 * dialog is shown: it copies the original file into a temporary file, loads it into
 * _updateProjectFile and fills the list model _model from its steps. The add, remove and move
 * handlers change _model and _updateProjectFile.getSteps() together, keeping the list indices and
 * the step order aligned. Selecting a list entry builds a properties panel matched to that step's
 * class and shows it in the centre pane. showEditorDialog returns _result, which becomes
 * APPROVE_OPTION only after Package saves the project and the chosen file exists; getFile then
 * returns that file.
 */
package com.lanlarex.supporter.updater;

import com.lanlarex.janoslib.utils.FileUtils;
import com.lanlarex.supporter.SupporterMain;
import com.lanlarex.supporter.updater.steps.CleanupStep;
import com.lanlarex.supporter.updater.steps.CleanupStepPanel;
import com.lanlarex.supporter.updater.steps.DeleteFileStep;
import com.lanlarex.supporter.updater.steps.DeleteFileStepPanel;
import com.lanlarex.supporter.updater.steps.FtpStep;
import com.lanlarex.supporter.updater.steps.FtpStepPanel;
import com.lanlarex.supporter.updater.steps.MkDirStep;
import com.lanlarex.supporter.updater.steps.MkDirStepPanel;
import com.lanlarex.supporter.updater.steps.ProjectStep;
import com.lanlarex.supporter.updater.steps.ProjectStepPanel;
import com.lanlarex.supporter.updater.steps.RebootStep;
import com.lanlarex.supporter.updater.steps.RebootStepPanel;
import com.lanlarex.supporter.updater.steps.RegistryStep;
import com.lanlarex.supporter.updater.steps.RegistryStepPanel;
import com.lanlarex.supporter.updater.steps.TelnetStep;
import com.lanlarex.supporter.updater.steps.TelnetStepPanel;
import com.lanlarex.supporter.updater.steps.UpdateSeries4OSStep;
import com.lanlarex.supporter.updater.steps.UpdateSeries4OSStepPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class UpdateProjectEditorDialog extends JDialog
{
	/**
	 * Working copy backed by a temporary file; every edit in the dialog is made here, not on the
	 * original.
	 */
	private UpdateProjectFile _updateProjectFile;
	/**
	 * Raw model that mirrors the working copy's step list in the same order. updateSteps replaces
	 * it whole, so handlers read this field each time rather than keeping a reference.
	 */
	private DefaultListModel _model;
	/**
	 * Null for a project that has never been saved to a file; Package then starts its chooser in
	 * the projects folder.
	 */
	private File _originalUpdateProjectFile;
	/**
	 * Set only when the save chooser is approved, so it stays null after Cancel.
	 */
	private File _resultFile;
	
	/**
	 * Starts as cancel, so closing the window with its frame button, which only disposes it, also
	 * reports cancel.
	 */
	private int _result = CANCEL_OPTION;
	public static final int CANCEL_OPTION = 1;
	/**
	 * These values match JFileChooser's constants of the same names.
	 */
	public static final int APPROVE_OPTION = 0;
	
	/**
	 * The renderer and the selection listener are installed after initComponents because that
	 * method is what creates updateStepList.
	 */
	public UpdateProjectEditorDialog( Frame parent, boolean modal )
	{
		super( parent, modal );
		
		initComponents();
		
		// Entries are drawn by EditProjectListCellRenderer instead of the default toString
		// rendering.
		updateStepList.setCellRenderer( new EditProjectListCellRenderer() );

		updateStepList.addListSelectionListener( new ListSelectionListener() 
		{
			public void valueChanged( ListSelectionEvent e )
			{
				System.out.println( "ListSelectionEvent = " + e );
				
				//Ignore adjusting events, these just indicate we have selected another item version.
				if ( !e.getValueIsAdjusting() )
				{
					//Get the selected step and update the screen
					int selectedIndex = updateStepList.getSelectedIndex();
					
					// An index of -1 means nothing is selected, for example after updateSteps
					// installs a new model, which clears the selection.
					if ( -1 != selectedIndex )
					{
						// With 4 steps and index 3 selected, UP is enabled (0 < 3) and DN is
						// disabled (4 > 4 is false).
						moveStepUp.setEnabled( 0 < selectedIndex );
						moveStepDown.setEnabled( _model.getSize() > ( selectedIndex + 1 ) );		
						
						// The cast holds because updateSteps and addProjectStep put only
						// ProjectStep objects into _model.
						ProjectStep step = ( ProjectStep )_model.elementAt( selectedIndex );

						System.out.println( "step = " + step );
						
						try
						{
							// The panel is chosen by the step's runtime class; each step type has
							// its own panel class, built around the step being edited.
							ProjectStepPanel projectStepPanel = null;
							
							if ( step instanceof UpdateSeries4OSStep )
							{
								projectStepPanel = new UpdateSeries4OSStepPanel( step );
							}
							else if ( step instanceof FtpStep )
							{
								projectStepPanel = new FtpStepPanel( step );							
							}
							else if ( step instanceof CleanupStep )
							{
								projectStepPanel = new CleanupStepPanel( step );							
							}
							else if ( step instanceof TelnetStep )
							{
								projectStepPanel = new TelnetStepPanel( step );
							}
							else if ( step instanceof MkDirStep )
							{
								projectStepPanel = new MkDirStepPanel( step );
							}
							else if ( step instanceof RegistryStep )
							{
								projectStepPanel = new RegistryStepPanel( step );
							}
							else if ( step instanceof DeleteFileStep )
							{
								projectStepPanel = new DeleteFileStepPanel( step );
							}
							else if ( step instanceof RebootStep )
							{
								projectStepPanel = new RebootStepPanel( step );
							}
							else
							{
								System.out.println( "unknown " + step );
							}
							
							// The panel is initialised before it is placed in the view.
							projectStepPanel.init();
							
							// The step panel sits at NORTH of a BorderLayout wrapper, so it keeps
							// its preferred height instead of stretching to fill the scroll pane's
							// viewport.
							JPanel propertiesPanel = new JPanel();
							propertiesPanel.setLayout( new BorderLayout() );

							propertiesPanel.add( projectStepPanel, BorderLayout.NORTH );
							
							// A fresh panel replaces the previous one on every new selection.
							propertiesScrollPane.setViewportView( propertiesPanel );
						}
						catch ( Exception ex )
						{
							// If building the panel throws, the trace is printed and the
							// properties pane keeps showing whatever it showed before.
							ex.printStackTrace();
						}
					}
					else
					{
						// With no selection neither move handler has an index to work on, so both
						// buttons are disabled.
						moveStepUp.setEnabled( false );
						moveStepDown.setEnabled( false );
					}
				}
			}
		});
	}	
		
	/**
	 * Show the dialog
	 * 
	 * @return The user action. Values are: <code>APPROVE_OPTION</code> and <code>CANCEL_OPTION</code>
	 */
	public int showEditorDialog()
	{
		// For a modal dialog this call blocks until Cancel or Package hides the dialog;
		// setUpdateProject must already have run so the list shows the project.
		setVisible( true );
		
		return _result;
	}

	public void setUpdateProject( UpdateProjectFile updateProjectFile )
	{
		try
		{
			// Kept so Package can open the save dialog in the original file's folder. A new project
			// has no file yet: its working copy is named after its title and starts empty.
			_originalUpdateProjectFile = updateProjectFile.getFile();
			
			// A title with no period, e.g. "Site", gives prefix "Site_" and suffix "temp";
			// createTempFile uses the suffix exactly as given, so the file name ends in "temp"
			// with no dot.
			String filename = null == _originalUpdateProjectFile ? updateProjectFile.getTitle() : _originalUpdateProjectFile.getName();
			
			// A new project with no title gives the empty name, so the prefix "_" is padded to
			// "___".
			if ( null == filename )
			{
				filename = "";
			}

			String extension = "temp";
			
			// lastIndexOf takes only the final extension, so "a.b.upd" gives ".upd", including the
			// period.
			int periodPos = filename.lastIndexOf( "." );
			
			if ( -1 != periodPos )
			{
				extension = filename.substring( periodPos );
			}
			
			// The edits go to a temporary copy, so the original file stays untouched until Package
			// succeeds. For "site.upd" the prefix is "site.upd_" and the suffix ".upd";
			// createTempFile needs a prefix of at least three characters, so a shorter prefix is
			// padded with underscores.
			String prefix = filename + "_";
			
			while ( 3 > prefix.length() )
			{
				prefix += "_";
			}
			
			// The working copy is created in the application's temp directory rather than next to
			// the original.
			File tempFile = File.createTempFile( prefix, extension, SupporterMain.getTempDirectory() );

			_updateProjectFile = new UpdateProjectFile( tempFile );
			
			// The caller's title is copied onto the working copy before any load.
			_updateProjectFile.setTitle( updateProjectFile.getTitle() );
			
			if ( null != _originalUpdateProjectFile )
			{
				// The original is copied first so that load reads the original's content through
				// the working copy.
				FileUtils.copyfile( _originalUpdateProjectFile, 0, tempFile, 0 );
				
				_updateProjectFile.load();
			}
			
			// The field starts from the working copy's title; Package writes the field's text back
			// before saving.
			titleTextField.setText( _updateProjectFile.getTitle() );
			
			// The list is rebuilt only once the working copy holds its final steps.
			updateSteps();
		}
		catch ( IOException ex )
		{
			// A failure in createTempFile, the copy or the load is logged and the list is not
			// rebuilt.
			Logger.getLogger( UpdateProjectEditorDialog.class.getName() ).log( Level.SEVERE, null, ex );
		}
	}

	/**
	 * Builds a new model from the working copy's steps in their stored order and installs it;
	 * JList.setModel clears the selection, so the listener disables both move buttons.
	 */
	private void updateSteps()
	{
		try
		{
			_model = new DefaultListModel();
			
			for ( ProjectStep step : _updateProjectFile.getSteps() )
			{
				_model.addElement( step );
			}

			updateStepList.setModel( _model );
		}
		catch ( Exception ex )
		{
			Logger.getLogger( UpdateProjectEditorDialog.class.getName() ).log( Level.SEVERE, null, ex );
		}
	}
	
	/**
	 * 
	 * @return The file that was selected, or null if none was selected.
	 */
	public File getFile()
	{
		return _resultFile;
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents()
	{
        addActionPopupMenu = new JPopupMenu();
        addCleanupMenuItem = new JMenuItem();
        addFtpMenuItem = new JMenuItem();
        addMkDirMenuItem = new JMenuItem();
        addRebootMenuItem = new JMenuItem();
        addRegistryMenuItem = new JMenuItem();
        addTelnetMenuItem = new JMenuItem();
        addUpdateSeries4OsMenuItem = new JMenuItem();
        addUpldateSeries3OsMenuItem = new JMenuItem();
        jPanel6 = new JPanel();
        jScrollPane2 = new JScrollPane();
        updateStepList = new JList<String>();
        jPanel7 = new JPanel();
        moveStepUp = new JButton();
        moveStepDown = new JButton();
        jPanel1 = new JPanel();
        jPanel3 = new JPanel();
        addProjectStep = new JButton();
        removeStepButton = new JButton();
        jPanel2 = new JPanel();
        packageButton = new JButton();
        cancelButton = new JButton();
        jPanel5 = new JPanel();
        jPanel4 = new JPanel();
        jLabel1 = new JLabel();
        titleTextField = new JTextField();
        propertiesScrollPane = new JScrollPane();

        addCleanupMenuItem.setText("Remove Files");
        addCleanupMenuItem.addActionListener(new ActionListener() 
		{
            public void actionPerformed(ActionEvent evt) 
			{
                addCleanupMenuItemActionPerformed(evt);
            }
        });
        addActionPopupMenu.add(addCleanupMenuItem);

        addFtpMenuItem.setText("File Transfer");
        addFtpMenuItem.addActionListener(new ActionListener() 
		{
            public void actionPerformed(ActionEvent evt) 
			{
                addFtpMenuItemActionPerformed(evt);
            }
        });
        addActionPopupMenu.add(addFtpMenuItem);

        addMkDirMenuItem.setText("Make Directory");
        addMkDirMenuItem.addActionListener(new ActionListener() 
		{
            public void actionPerformed(ActionEvent evt) 
			{
                addMkDirMenuItemActionPerformed(evt);
            }
        });
        addActionPopupMenu.add(addMkDirMenuItem);

        addRebootMenuItem.setText("Reboot");
        addRebootMenuItem.addActionListener(new ActionListener() 
		{
            public void actionPerformed(ActionEvent evt) 
			{
                addRebootMenuItemActionPerformed(evt);
            }
        });
        addActionPopupMenu.add(addRebootMenuItem);

        addRegistryMenuItem.setText("Write Registry");
        addRegistryMenuItem.addActionListener(new ActionListener() 
		{
            public void actionPerformed(ActionEvent evt) 
			{
                addRegistryMenuItemActionPerformed(evt);
            }
        });
        addActionPopupMenu.add(addRegistryMenuItem);

        addTelnetMenuItem.setText("Telnet Command");
        addTelnetMenuItem.addActionListener(new ActionListener() 
		{
            public void actionPerformed(ActionEvent evt) 
			{
                addTelnetMenuItemActionPerformed(evt);
            }
        });
        addActionPopupMenu.add(addTelnetMenuItem);

        addUpdateSeries4OsMenuItem.setText("Update Series 4 OS");
        addUpdateSeries4OsMenuItem.addActionListener(new ActionListener() 
		{
            public void actionPerformed(ActionEvent evt) 
			{
                addUpdateSeries4OsMenuItemActionPerformed(evt);
            }
        });
        addActionPopupMenu.add(addUpdateSeries4OsMenuItem);

        addUpldateSeries3OsMenuItem.setText("Upload File");
        addUpldateSeries3OsMenuItem.addActionListener(new ActionListener() 
		{
            public void actionPerformed(ActionEvent evt) 
			{
                addUpldateSeries3OsMenuItemActionPerformed(evt);
            }
        });
        addActionPopupMenu.add(addUpldateSeries3OsMenuItem);

        // Closing from the window frame disposes the dialog without touching _result.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setPreferredSize(new Dimension(800, 600));

        jPanel6.setLayout(new BorderLayout());

        jScrollPane2.setPreferredSize(new Dimension(300, 130));

        // Placeholder entries shown only until setUpdateProject installs _model.
        updateStepList.setModel(new AbstractListModel<String>() 
		{
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public String getElementAt(int i) { return strings[i]; }
        });
        // Single selection lets every handler work from getSelectedIndex alone.
        updateStepList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane2.setViewportView(updateStepList);

        jPanel6.add(jScrollPane2, BorderLayout.CENTER);

        moveStepUp.setText("UP");
        // Both move buttons stay disabled until the selection listener enables them for a selected
        // step.
        moveStepUp.setEnabled(false);
        moveStepUp.addActionListener(new ActionListener() 
		{
            public void actionPerformed(ActionEvent evt) 
			{
                moveStepUpActionPerformed(evt);
            }
        });

        moveStepDown.setText("DN");
        moveStepDown.setEnabled(false);
        moveStepDown.addActionListener(new ActionListener() 
		{
            public void actionPerformed(ActionEvent evt) 
			{
                moveStepDownActionPerformed(evt);
            }
        });

        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(moveStepUp)
                    .addComponent(moveStepDown))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addGap(103, 103, 103)
                .addComponent(moveStepUp)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(moveStepDown)
                .addContainerGap())
        );

        jPanel6.add(jPanel7, BorderLayout.LINE_END);

        getContentPane().add(jPanel6, BorderLayout.WEST);

        jPanel1.setLayout(new BorderLayout());

        addProjectStep.setText("Add");
        // A mouse listener rather than an action listener is used so the popup can open at the
        // click position carried by the MouseEvent.
        addProjectStep.addMouseListener(new MouseAdapter() 
		{
            public void mouseClicked(MouseEvent evt) 
			{
                addProjectStepMouseClicked(evt);
            }
        });
        jPanel3.add(addProjectStep);

        removeStepButton.setText("Remove");
        removeStepButton.addActionListener(new ActionListener() 
		{
            public void actionPerformed(ActionEvent evt) 
			{
                removeStepButtonActionPerformed(evt);
            }
        });
        jPanel3.add(removeStepButton);

        jPanel1.add(jPanel3, BorderLayout.WEST);

        packageButton.setText("Package");
        packageButton.addActionListener(new ActionListener() 
		{
            public void actionPerformed(ActionEvent evt) 
			{
                packageButtonActionPerformed(evt);
            }
        });
        jPanel2.add(packageButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() 
		{
            public void actionPerformed(ActionEvent evt) 
			{
                cancelButtonActionPerformed(evt);
            }
        });
        jPanel2.add(cancelButton);

        jPanel1.add(jPanel2, BorderLayout.EAST);

        // Empty filler that separates the left and right button groups in the bottom bar.
        jPanel5.setPreferredSize(new Dimension(529, 10));
        jPanel1.add(jPanel5, BorderLayout.CENTER);

        getContentPane().add(jPanel1, BorderLayout.PAGE_END);

        jPanel4.setMinimumSize(new Dimension(41, 100));

        jLabel1.setText("Title");
        jPanel4.add(jLabel1);

        titleTextField.setPreferredSize(new Dimension(300, 20));
        jPanel4.add(titleTextField);

        getContentPane().add(jPanel4, BorderLayout.PAGE_START);

        propertiesScrollPane.setBorder(null);
        getContentPane().add(propertiesScrollPane, BorderLayout.CENTER);

        pack();
    }// </editor-fold>

    private void cancelButtonActionPerformed( ActionEvent evt )
	{
		// _result is set before hiding because hiding a modal dialog lets showEditorDialog return
		// and read it.
		_result = CANCEL_OPTION;
		
		setVisible( false );
    }

	private void packageButtonActionPerformed( ActionEvent evt ) {
		//Create a file chooser
		JFileChooser fileChooser = new JFileChooser();

		// The suggested name is the current title plus ".zip", e.g. "Site" gives "Site.zip".
		File file = new File( titleTextField.getText() + ".zip" );
		
		fileChooser.setSelectedFile( file );
		
		// The chooser starts in the original file's folder, or in the projects folder for a
		// project that was never saved.
		fileChooser.setCurrentDirectory( new File( null == _originalUpdateProjectFile ? UpdateTab.UPDATE_PROJECTS_FOLDER : _originalUpdateProjectFile.getParent() ) );
		
		int result = fileChooser.showSaveDialog( this );
		
		if ( JFileChooser.APPROVE_OPTION == result ) 
		{
			_resultFile = fileChooser.getSelectedFile();
			
			// The edited title is stored on the working copy before the save, so the saved project
			// carries it.
			_updateProjectFile.setTitle( titleTextField.getText() );
			
			// A project that could not be saved leaves the chosen file as it was and the dialog open.
			if ( !_updateProjectFile.save( _resultFile ) )
			{
				return;
			}
			
			// The rest of this handler still runs before showEditorDialog returns, because the
			// modal loop ends only after this event has been handled.
			setVisible( false );
			
			//Replace any existing file with the saved project file
			if ( _resultFile.exists() )
			{
				// File.renameTo can fail when the target already exists on some platforms, so the
				// target is removed first.
				_resultFile.delete();
			}
			
			// The temporary copy is moved onto the chosen file, so after a move _updateProjectFile
			// names a path that no longer holds it.
			if ( !_updateProjectFile.getFile().renameTo( _resultFile ) )
			{
				// Moving fails across drives, so the temporary copy is copied onto the chosen file.
				try
				{
					FileUtils.copyfile( _updateProjectFile.getFile(), 0, _resultFile, 0 );
				}
				catch ( IOException ex )
				{
					Logger.getLogger( UpdateProjectEditorDialog.class.getName() ).log( Level.SEVERE, null, ex );
					// A partly written target is deleted so that the exists check below leaves the
					// result as cancel.
					_resultFile.delete();
				}
			}
			
			// The result becomes approve only when the target file exists; if both the move and
			// the copy fail, the dialog closes reporting cancel.
			if ( _resultFile.exists() )
			{
				_result = APPROVE_OPTION;
			}
		}
    }

	/**
	 * Moves the selected step one place earlier in both the working copy and the list; the button
	 * is enabled only for index 1 and above. For [A, B, C] with B selected, B is removed and
	 * reinserted at 0, giving [B, A, C] with index 0 selected and UP disabled.
	 */
	private void moveStepUpActionPerformed( ActionEvent evt )
	{
		int selectedIndex = updateStepList.getSelectedIndex();

		ProjectStep projectStep = ( ProjectStep )_model.elementAt( selectedIndex );

		int newIndex = selectedIndex - 1;
		
		// Both structures are changed by the same remove-then-insert, which keeps their indices
		// aligned.
		_updateProjectFile.getSteps().remove( projectStep );
		_updateProjectFile.getSteps().add( newIndex, projectStep );

		_model.removeElement( projectStep );
		_model.add( newIndex, projectStep );
		
		// Reselecting fires the selection listener, which rebuilds the properties panel and
		// refreshes both buttons.
		updateStepList.setSelectedIndex( newIndex );
		
		moveStepUp.setEnabled( 0 < newIndex );
    }

	/**
	 * Moves the selected step one place later in both structures; the button is enabled only when
	 * a step follows it. For [A, B, C] with A selected, the result is [B, A, C] with index 1
	 * selected, and DN stays enabled because 3 > 2.
	 */
	private void moveStepDownActionPerformed( ActionEvent evt )
	{
		int selectedIndex = updateStepList.getSelectedIndex();

		ProjectStep projectStep = ( ProjectStep )_model.elementAt( selectedIndex );

		int newIndex = selectedIndex + 1;
		
		_updateProjectFile.getSteps().remove( projectStep );
		_updateProjectFile.getSteps().add( newIndex, projectStep );

		_model.removeElement( projectStep );
		_model.add( newIndex, projectStep );
		
		updateStepList.setSelectedIndex( newIndex );

		moveStepDown.setEnabled( _model.getSize() > ( newIndex + 1 ) );		
    }

	/**
	 * Each add handler creates a step of one type with a default display name and passes it to
	 * addProjectStep.
	 */
	private void addUpdateSeries4OsMenuItemActionPerformed( ActionEvent evt )
	{
		ProjectStep projectStep = new UpdateSeries4OSStep( "New Update Series 4 OS" );

		addProjectStep( projectStep );
	}

	private void addProjectStepMouseClicked( MouseEvent evt )
	{
		// The popup opens at the click point, in the Add button's own coordinates.
		addActionPopupMenu.show( evt.getComponent(), evt.getX(), evt.getY() );
	}

	private void addTelnetMenuItemActionPerformed( ActionEvent evt )
	{
		ProjectStep projectStep = new TelnetStep( "New Telnet Action" );

		addProjectStep( projectStep );
	}

	private void addRebootMenuItemActionPerformed( ActionEvent evt )
	{
		ProjectStep projectStep = new RebootStep( "New Reboot Action" );

		addProjectStep( projectStep );
	}

	/**
	 * Removes the selected step from both the working copy and the list; with nothing selected it
	 * does nothing.
	 */
	private void removeStepButtonActionPerformed( ActionEvent evt )
	{
		int selectedIndex = updateStepList.getSelectedIndex();
		
		if ( -1 == selectedIndex )
		{
			return;
		}

		ProjectStep projectStep = ( ProjectStep )_model.elementAt( selectedIndex );
		
		// Removal is by object, so the working copy and the model drop the same entry.
		_updateProjectFile.getSteps().remove( projectStep );
		_model.removeElement( projectStep );
	}

	private void addCleanupMenuItemActionPerformed( ActionEvent evt )
	{
		ProjectStep projectStep = new CleanupStep( "New Remove Files" );

		addProjectStep( projectStep );
	}

	private void addFtpMenuItemActionPerformed( ActionEvent evt )
	{
		ProjectStep projectStep = new FtpStep( "New File Transfer" );

		addProjectStep( projectStep );
	}
	
	private void addUpldateSeries3OsMenuItemActionPerformed( ActionEvent evt )
	{
    }

	private void addMkDirMenuItemActionPerformed( ActionEvent evt )
	{
		ProjectStep projectStep = new MkDirStep( "New Make Directory" );

		addProjectStep( projectStep );
	}

	private void addRegistryMenuItemActionPerformed( ActionEvent evt )
	{
		ProjectStep projectStep = new RegistryStep( "New Registry Write" );

		addProjectStep( projectStep );
	}

	/**
	 * Links the new step to the working copy, appends it to both structures and selects it.
	 * Because both lists have the same length, the step list's last index is also the model's last
	 * index: with 2 existing steps the new one lands at index 2, UP is enabled (0 < 2) and DN is
	 * disabled because it is last.
	 */
	private void addProjectStep( ProjectStep projectStep )
	{
		projectStep.setUpdateProject( _updateProjectFile );

		_model.addElement( projectStep );
		_updateProjectFile.getSteps().add( projectStep );

		// Selecting the new step fires the listener, which opens its properties panel.
		updateStepList.setSelectedIndex( _updateProjectFile.getSteps().size() - 1 );
		moveStepUp.setEnabled( 0 < _model.getSize() - 1 );
		moveStepDown.setEnabled( false );
	}
	
    // Variables declaration
    private JPopupMenu addActionPopupMenu;
    private JMenuItem addCleanupMenuItem;
    private JMenuItem addFtpMenuItem;
    private JMenuItem addMkDirMenuItem;
    private JButton addProjectStep;
    private JMenuItem addRebootMenuItem;
    private JMenuItem addRegistryMenuItem;
    private JMenuItem addTelnetMenuItem;
    private JMenuItem addUpdateSeries4OsMenuItem;
    private JMenuItem addUpldateSeries3OsMenuItem;
    private JButton cancelButton;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JScrollPane jScrollPane2;
    private JButton moveStepDown;
    private JButton moveStepUp;
    private JButton packageButton;
    private JScrollPane propertiesScrollPane;
    private JButton removeStepButton;
    private JTextField titleTextField;
    /**
     * Declared with a String element type, but after setUpdateProject it shows the raw _model of
     * ProjectStep objects.
     */
    private JList<String> updateStepList;
    // End of variables declaration

}
