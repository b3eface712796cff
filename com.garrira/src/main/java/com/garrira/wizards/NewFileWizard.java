/*
 * Hosts the single NewFilePageOne page and passes it the starting directory. On Finish it creates
 * an empty file from the page's directory, name and extension, then opens that file in an editor
 * in the active workbench page. Each failure shows an error dialog and returns false, which keeps
 * the wizard open.
 */
package com.garrira.wizards;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class NewFileWizard extends Wizard {
	protected NewFilePageOne one;
	private Path saveDir;

	public NewFileWizard(Path directory) {
		super();		
		setWindowTitle("New File Wizard");
		this.saveDir = directory;
	}

	public void addPages() {
		one = new NewFilePageOne(saveDir);
		addPage(one);
	}

	public boolean performFinish() {
		try {
			String newFilename = one.getFilename() + one.getExtension();
			Path newFile = Paths.get(one.getSaveDir().toString(), newFilename);

			// The parent is the chosen directory, or a deeper folder when the name contains
			// separators; e.g. "sub/a" + ".txt" needs "sub" to exist.
			if (Files.notExists(newFile.getParent())) {
				MessageDialog.openError(this.getShell(), "Error!", "Parent directory does not exist.");
				return false;
			}
			// Throws FileAlreadyExistsException if the file has appeared since validation; that
			// catch must stay before IOException, its superclass, to be reached.
			Files.createFile(newFile);

			openFileInEditor(newFile.toString());
			return true;
		} catch (InvalidPathException e) {
			MessageDialog.openError(this.getShell(), "Error!", "Invalid path to file!");
			return false;
		} catch (FileAlreadyExistsException e) {
			MessageDialog.openError(this.getShell(), "Error!", "File already exists!");
			return false;
		} catch (IOException e) {
			MessageDialog.openError(this.getShell(), "Error!", "Error in creating file!");
			return false;
		} 
	}

	private void openFileInEditor(String path) {
		IFileStore fileStore = EFS.getLocalFileSystem()
				.getStore(new org.eclipse.core.runtime.Path(path));
		// Opens the path only if it exists and is not a directory; if opening fails, the created
		// file stays and Finish still returns true.
		if (!fileStore.fetchInfo().isDirectory() && fileStore.fetchInfo().exists()) {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			try {
				IDE.openEditorOnFileStore(page, fileStore);
			} catch (PartInitException e) {
				MessageDialog.openError(this.getShell(), "Error!", "Cannot open newly created file - " + path);
			}
		}
	}
}
