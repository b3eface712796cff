/*
 * Dialog that renames a file or directory in place, keeping it in the same parent directory. OK
 * moves the path to the typed name. If that name already exists, the user must confirm before it
 * is replaced, and move failures are shown in an error dialog.
 */
package com.garrira.commands;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Create a dialog for renaming a selected file.
 *
 */
public class RenameDialog extends TrayDialog {
	/**
	 * The path being renamed, fixed at construction.
	 */
	private Path file;
	private Text filenameText;
	
	protected RenameDialog(Shell parentShell, Path file) {
		super(parentShell);
		this.file=file;
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 15;
		layout.numColumns = 1;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Label label = new Label(composite, SWT.NONE);
		label.setText("New name: ");
		filenameText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		filenameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// The field starts with the current name, so the user edits it rather than typing it anew.
		filenameText.setText(file.getFileName().toString());
		return parent;
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Rename File");
	}
	
	@Override
	protected void okPressed() {
		boolean replace=false;
		// resolveSibling keeps the parent: /home/u/a.mod with the text b.mod gives /home/u/b.mod.
		Path newFile = file.resolveSibling(filenameText.getText());
		try {
			if(Files.exists(newFile)) {
				replace = MessageDialog.openQuestion(getShell(), "Replace", "This file or directory already exists.\nWould you like to replace it?");
				// Declining returns before super.okPressed, so the dialog stays open for another
				// name.
				if(!replace) {
					return;
				} else {
					//If user wants to replace the file, do it
					Files.move(this.file, file.resolveSibling(filenameText.getText()), StandardCopyOption.REPLACE_EXISTING);
				}
			} else {
				//Do the rename operation
				Files.move(this.file, file.resolveSibling(filenameText.getText()));
			}
		} catch (FileAlreadyExistsException e) { 
			MessageDialog.openError(getShell(), "Error!", "File/directory cannot be renamed.");
		} catch (IOException ex) {
			MessageDialog.openError(getShell(), "Error!", "File/directory cannot be renamed: " + ex.getMessage());
		}
		// Reached after a move or after an error dialog; it sets the OK return code and closes the
		// dialog.
		super.okPressed();
	}
	
}
