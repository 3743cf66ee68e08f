/*
 * Editor panel for an FTP step. It adds a file chooser for the local file and text fields for the
 * remote file, folder, path and hash. A property listener keeps the update project archive in step
 * with the chosen source file and refreshes the path and hash fields when the step changes them.
 * When the step reports a newer local file at init time, a button rehashes that file, stores the
 * hash, re-adds the file to the archive, and removes itself once the check comes back clean.
 */
package com.lanlarex.supporter.updater.steps;

import com.lanlarex.janoslib.utils.FileUtils;
import com.lanlarex.janoslib.utils.HexUtils;
import com.lanlarex.janoslib.utils.ZipUtils;
import com.lanlarex.supporter.updater.UpdateProjectFile;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JTextField;

public class FtpStepPanel extends ProjectStepPanel {

    /**
     * Kept as a field, unlike the other fields, which stay local to init.
     */
    protected JTextField _remoteFolderField;

    public FtpStepPanel(ProjectStep projectStep) throws IntrospectionException {
        super(projectStep);
    }
    
    @Override
    public void init() throws Exception {
        super.init();
        this.loadFileSelectionField("localFile");
        this.loadTextField("remoteFile");
        _remoteFolderField = this.loadTextField("remoteFolder");
        final JTextField remotePathTextField = this.loadTextField("remotePath");
        final JTextField md5TextField = this.loadTextField("md5");
        
        // Event names are compared case-insensitively, so the step's RemotePath event updates the
        // remotePath field.
        _projectStep.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String name = evt.getPropertyName();
                try {
                    if ("AbsoluteFilePath".equalsIgnoreCase(name)) {
                        try {
                            UpdateProjectFile updateProjectFile = _projectStep.getUpdateProjectFile();
                            File file = updateProjectFile.getFile();
                            String title = updateProjectFile.getTitle();
                            // The new source file is added to the archive under the project title.
                            // The old entry, at title plus its file name, is deleted only when its
                            // name differs from the new file's name.
                            ZipUtils.addFile(file.getPath(), evt.getNewValue().toString(), title);
                            
                            if (null != evt.getOldValue()) {
                                File oldFile = new File(evt.getOldValue().toString());
                                String pathToOldFileInZip = title + "/" + oldFile.getName();
                                if (!oldFile.getName().equals(new File(evt.getNewValue().toString()).getName())) {
                                    ZipUtils.deleteEntry(file.getPath(), pathToOldFileInZip);
                                }
                            }
                        } catch(IllegalStateException ex) {
                            // ignored
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Logger.getLogger(FtpStepPanel.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    } else if ("remotePath".equalsIgnoreCase(name)) {
                        remotePathTextField.setText(evt.getNewValue().toString());
                    } else if ("Md5".equalsIgnoreCase(name)) {
                        md5TextField.setText(evt.getNewValue().toString());
                    }
                } catch(IllegalStateException ex) {
                    // ignored
                }
            }
        });
        
        final FtpStep ftpProjectStep = (FtpStep) _projectStep;
        // Decided once during init. If no update is available now, the button is never added, even
        // if one appears later.
        if (ftpProjectStep.isUpdateAvailable()) {
            final JButton fileSelectButton = new JButton("Update Reference");
            fileSelectButton.setBackground(Color.decode("#ccffcc"));
            fileSelectButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // Hashes the source file the same way the step does, as upper-case hex, so
                        // the comparison in checkForUpdate matches.
                        byte[] fileContentBytes = FileUtils.readAllBytes(ftpProjectStep.getAbsoluteFilePath());
                        MessageDigest md = MessageDigest.getInstance("MD5");
                        md.update(fileContentBytes);
                        byte[] digest = md.digest();
                        String newMd5String = HexUtils.bytesToHex(digest).toUpperCase();
                        // setMd5 fires Md5, which the listener above uses to refresh the hash
                        // field.
                        ftpProjectStep.setMd5(newMd5String);
                        
                        UpdateProjectFile updateProjectFile = _projectStep.getUpdateProjectFile();
                        File file = updateProjectFile.getFile();
                        String title = updateProjectFile.getTitle();
                        // The file is added to the archive again so the archived content matches
                        // the newly stored hash.
                        ZipUtils.addFile(file.getPath(), ftpProjectStep.getAbsoluteFilePath(), title);
                        // The check is rerun against the new hash. The button is removed only if
                        // the file no longer differs, for example if it changed again between
                        // hashing and the check.
                        ftpProjectStep.checkForUpdate();
                        if(!ftpProjectStep.isUpdateAvailable()) {
                            FtpStepPanel.this.remove(fileSelectButton);
                            FtpStepPanel.this.repaint();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        Logger.getLogger(FtpStepPanel.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (NoSuchAlgorithmException ex) {
                        ex.printStackTrace();
                        Logger.getLogger(FtpStepPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });
            
            this.add(fileSelectButton);
        }
    }
}
