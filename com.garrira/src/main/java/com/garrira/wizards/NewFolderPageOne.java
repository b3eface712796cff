/*
 * Builds the only page of the new-folder wizard: a five-column grid with a directory field and
 * Browse button above a folder name field. The directory field starts from a given directory or
 * from the plugin's working directory. Key releases in both fields reach handleEvent, and Browse
 * calls validatePage directly; validation sets the error message and page completion. The wizard
 * reads getSaveDir and getFoldername at finish; they read live widget text, so createControl must
 * have run first.
 */
package com.garrira.wizards;

import com.garrira.Plugin;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class NewFolderPageOne extends WizardPage implements Listener {
	private Text saveDirText;
	private Text newFolderText;
	/**
	 * Only seeds the directory field; unlike on the file page, the Browse dialog is not started
	 * from it.
	 */
	private Path defaultSaveDir;

	/**
	 * Falls back to the plugin's working directory when no directory is given.
	 * 
	 * @param saveDir
	 */
	public NewFolderPageOne(Path saveDir) {
		super("New Folder Wizard");
		setTitle("New Folder");
		setDescription("Create a new folder");
		setPageComplete(false);
		if (saveDir == null) {
			this.defaultSaveDir = Paths.get(Plugin.getDefault().workingDir());
		} else {
			this.defaultSaveDir = saveDir;
		}
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		// Five columns: label, directory text spanning three and Browse make one row (1 + 3 + 1),
		// and a label plus the name text spanning four make the next.
		layout.numColumns = 5;
		layout.verticalSpacing = 15;
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		createDirectoryArea(container);
		createNewFolderNameArea(container);
		setControl(container);
	}

	private void createDirectoryArea(Composite composite) {
		Label label1 = new Label(composite, SWT.NULL);
		label1.setText("Directory: ");

		saveDirText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		saveDirText.setText(this.defaultSaveDir.toString());
		saveDirText.addListener(SWT.KeyUp, this);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		gd.horizontalSpan = 3;

		saveDirText.setLayoutData(gd);

		Button browse = new Button(composite, SWT.PUSH);
		browse.setText("Browse...");
		browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				DirectoryDialog dlg = new DirectoryDialog(getShell());
				dlg.setText("Create New Folder");
				dlg.setMessage("Select a directory:");
				// Null means the dialog was cancelled, and the field keeps its text; validation
				// runs either way.
				String dir = dlg.open();
				if (dir != null) {
					saveDirText.setText(dir);
				}
				setPageComplete(validatePage());
			}
		});
	}

	private void createNewFolderNameArea(Composite composite) {
		Label label1 = new Label(composite, SWT.NULL);
		label1.setText("New Folder Name: ");

		newFolderText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		newFolderText.setText("");
		newFolderText.addListener(SWT.KeyUp, this);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		gd.horizontalSpan = 4;
		newFolderText.setLayoutData(gd);
	}

	@Override
	public void handleEvent(Event event) {
		setPageComplete(validatePage());
		getWizard().getContainer().updateButtons();
	}

	/**
	 * A name or joined path that cannot be parsed returns false at once with its own message. The
	 * remaining checks overwrite errorMsg in turn, so the last one that fails decides the message
	 * shown.
	 */
	public boolean validatePage() {
		boolean validation = true;
		String errorMsg = null;

		try {
			Paths.get(newFolderText.getText());
		} catch (InvalidPathException e) {
			setErrorMessage("New folder name is not valid.");
			return false;
		}

		try {
			Path newFolderPath = Paths.get(getSaveDir().toString(), newFolderText.getText());
			// An empty name joins to the directory itself, which exists, so "Folder already
			// exists." is set first and then replaced by the empty-name message below.
			if (Files.exists(newFolderPath)) {
				errorMsg = "Folder already exists.";
			}
		} catch (InvalidPathException e) {
			setErrorMessage("Invalid Path.");
			return false;
		}

		if (newFolderText.getText().isEmpty() || newFolderText.getText() == null) {
			errorMsg = "Folder name cannot be empty.";
		}

		if (saveDirText.getText().isEmpty() || saveDirText.getText() == null) {
			errorMsg = "Save Directory cannot be empty.";
		}

		try {
			Path saveDir = Paths.get(saveDirText.getText());
			// False both when the directory is missing and when it cannot be written to, so either
			// case reports the same message.
			if (!Files.isWritable(saveDir)) {
				errorMsg = "Save Directory location is not valid.";
			}
		} catch (InvalidPathException e) {
			errorMsg = "Save Directory location is not valid.";
		}

		if (errorMsg != null) {
			validation = false;
		}
		setErrorMessage(errorMsg);
		return validation;
	}

	public Path getSaveDir() {
		return Paths.get(saveDirText.getText());
	}

	public String getFoldername() {
		return newFolderText.getText();
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Focus moves to the name field once the page is shown.
		newFolderText.setFocus();
	}
}
