/*
 * Hosts the single NewFolderPageOne page, seeded with the given directory. On Finish it creates
 * one folder, named on the page, inside the chosen directory. Failures show an error dialog and
 * return false so the wizard stays open.
 */
package com.garrira.wizards;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;

public class NewFolderWizard extends Wizard {
	protected NewFolderPageOne one;
	private Path saveDir;

	public NewFolderWizard(Path directory) {
		super();		
		setWindowTitle("New Folder Wizard");
		this.saveDir = directory;
	}

	public void addPages() {
		one = new NewFolderPageOne(saveDir);
		addPage(one);
	}

	public boolean performFinish() {
		try {
			String newFolderName = one.getFoldername();
			Path newFolder = Paths.get(one.getSaveDir().toString(), newFolderName);

			// createDirectory makes only one level, so the parent must already exist; a name such
			// as "a/b" needs "a" to be there.
			if (Files.notExists(newFolder.getParent())) {
				MessageDialog.openError(this.getShell(), "Error!", "Parent directory does not exist.");
				return false;
			}
			// Throws FileAlreadyExistsException if the name is taken by then; it is caught ahead
			// of the general IOException handler.
			Files.createDirectory(newFolder);

			return true;
		} catch (InvalidPathException e) {
			MessageDialog.openError(this.getShell(), "Error!", "Invalid path to folder!");
			return false;
		} catch (FileAlreadyExistsException e) {
			MessageDialog.openError(this.getShell(), "Error!", "Folder already exists!");
			return false;
		} catch (IOException e) {
			MessageDialog.openError(this.getShell(), "Error!", "Error in creating folder!");
			return false;
		} 
	}
}
