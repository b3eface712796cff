/*
 * Builds the only page of the new-file wizard: a five-column grid with a directory field and
 * Browse button, a file name field and an editable extension combo. The directory field starts
 * from a given directory or from the plugin's working directory. Each key release in the text
 * fields and combo, and each combo selection, goes through handleEvent to validatePage, which sets
 * the page's error message and completion flag. Browse runs the same validation after its dialog
 * closes. The owning wizard reads getSaveDir, getFilename and getExtension at finish; they read
 * live widget text, so createControl must have run first.
 */
package com.garrira.wizards;

import com.garrira.Plugin;
import com.garrira.commands.internal.FileExtension;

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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class NewFilePageOne extends WizardPage implements Listener {
	private Text saveDirText;
	private Text filenameText;
	/**
	 * Shown in the directory field at first and used as the Browse dialog's starting folder; later
	 * edits to the field never change it.
	 */
	private Path defaultSaveDir;
	private Combo fileTypeCombo;
	/**
	 * Extension preselected in the combo; it is set in the constructor so it is ready when
	 * createControl reads it.
	 */
	private FileExtension defaultExt;


	/**
	 * Falls back to the plugin's working directory when no directory is given.
	 * 
	 * @param saveDir
	 */
	public NewFilePageOne(Path saveDir) {
		super("New File Wizard");
		setTitle("New File");
		setDescription("Create a new file");
		setPageComplete(false);
		if (saveDir == null) {
			this.defaultSaveDir = Paths.get(Plugin.getDefault().workingDir());
		} else {
			this.defaultSaveDir = saveDir;
		}
		defaultExt = FileExtension.MODEL;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		// Five columns fit the directory row as label, a text spanning three and the Browse button
		// (1 + 3 + 1 = 5), and the file name row as a label plus a text spanning four.
		layout.numColumns = 5;
		layout.verticalSpacing = 15;
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		createDirectoryArea(container);
		createFilenameArea(container);
		createFileExtensionArea(container);
		setControl(container);
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Focus moves to the file name field once the page is shown, so typing starts there.
		filenameText.setFocus();
	}

	private void createFileExtensionArea(Composite composite) {
		Label label = new Label(composite, SWT.NULL);
		label.setText("File Extension: ");

		fileTypeCombo = new Combo(composite, SWT.DROP_DOWN);
		// Adds one entry per FileExtension constant, in declaration order; DROP_DOWN leaves the
		// combo editable, so the user may also type an extension that is not in the list.
		for (FileExtension ext : FileExtension.values()) {
			fileTypeCombo.add(ext.extension());
		}
		// Selects the entry whose text matches the default extension's text among the entries just
		// added.
		fileTypeCombo.select(fileTypeCombo.indexOf(defaultExt.extension()));

		fileTypeCombo.addListener(SWT.Selection, this);
		// Typed text raises no Selection event, so KeyUp makes validation run while the user types
		// in the combo as well.
		fileTypeCombo.addListener(SWT.KeyUp, this);
	}

	private void createFilenameArea(Composite composite) {
		Label label1 = new Label(composite, SWT.NULL);
		label1.setText("File Name: ");

		filenameText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		filenameText.setText("");
		filenameText.addListener(SWT.KeyUp, this);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		gd.horizontalSpan = 4;
		filenameText.setLayoutData(gd);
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
				dlg.setText("Create New File");
				dlg.setMessage("Select a directory:");
				// The dialog opens at the initial directory, not at whatever is currently typed in
				// the field.
				dlg.setFilterPath(defaultSaveDir.toString());
				// open returns null when the dialog is cancelled, and the field keeps its text;
				// validation runs in both cases.
				String dir = dlg.open();
				if (dir != null) {
					saveDirText.setText(dir);
				}
				setPageComplete(validatePage());
			}
		});
	}

	@Override
	public void handleEvent(Event event) {
		setPageComplete(validatePage());
		getWizard().getContainer().updateButtons();
	}

	/**
	 * Parse failures end the check at once with their own message. Later checks only overwrite
	 * errorMsg, so the last one that fails decides the message shown. For example, an empty file
	 * name in an unwritable directory ends with the directory message, not the empty-name one.
	 */
	public boolean validatePage() {
		boolean validation = true;
		String errorMsg = null;
		try {
			// The extension is parsed alone first, so a bad extension gets its own message instead
			// of being reported as a bad file name.
			Paths.get(getExtension());
		} catch (InvalidPathException e) {
			setErrorMessage("File type is not valid.");
			return false;
		}

		// getExtension has already added the dot, e.g. "report" + ".txt" gives "report.txt".
		String file = getFilename() + getExtension();

		try {
			Paths.get(file);
		} catch (InvalidPathException e) {
			setErrorMessage("File name is not valid.");
			return false;
		}

		try {
			Path newFilePath = Paths.get(getSaveDir().toString(), file);
			// With an empty name and extension, this path is the directory itself, which exists;
			// the empty-name check below then replaces this message.
			if (Files.exists(newFilePath)) {
				errorMsg = "File already exists.";
			}
		} catch (InvalidPathException e) {
			setErrorMessage("Invalid Path.");
			return false;
		}

		if (filenameText.getText().isEmpty() || filenameText.getText() == null) {
			errorMsg = "File name cannot be empty.";
		}

		if (saveDirText.getText().isEmpty() || saveDirText.getText() == null) {
			errorMsg = "Save Directory cannot be empty.";
		}

		try {
			Path saveDir = Paths.get(saveDirText.getText());
			// isWritable is false both for a directory that does not exist and for one without
			// write access, so either case shows this message.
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

	public String getFilename() {
		return filenameText.getText();
	}

	public String getExtension() {
		// Returns the text as typed or chosen, with a leading dot added when missing: "txt"
		// becomes ".txt", ".txt" stays as it is, and an empty combo gives an empty string, so the
		// file name is then used bare.
		String ext = fileTypeCombo.getText();
		if (!ext.isEmpty() && ext != null && ext.charAt(0) != '.') {
			ext = "." + ext;
		}
		return ext;
	}
}
