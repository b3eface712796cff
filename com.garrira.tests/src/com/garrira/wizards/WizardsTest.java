/*
 * Tests the New File and New Folder wizards twice over. First each wizard is run end to end
 * through its command, with the dialog answered in advance by onShell. Then each wizard's first
 * page is built in a dialog that is never opened, and its validation is called directly. The
 * fields helper finds the page's editable Text controls in order, and validate fills them in and
 * reads the error message back.
 */
package com.garrira.wizards;

import static com.garrira.UserActions.controls;
import static com.garrira.UserActions.execute;
import static com.garrira.UserActions.onShell;
import static com.garrira.UserActions.page;
import static com.garrira.UserActions.press;
import static com.garrira.views.ExplorerActions.explorer;
import static com.garrira.views.ExplorerActions.labels;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrira.UserActions;
import com.garrira.views.CDEView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The New File and New Folder wizards, and the wizard pages' validation. */
public class WizardsTest {
	@AfterEach
	public void leaveTestFolders() throws Exception {
		UserActions.leaveTestFolders();
	}


	/** The page's editable fields: directory, then name. */
	private static List<Text> fields(Composite page) {
		// Read-only Text controls are filtered out, so that index 0 is the directory and index 1
		// is the name.
		return controls(page, Text.class).stream().filter(Text::getEditable).toList();
	}

	/** Types the name into the wizard's name field and presses Finish. */
	private static void finish(String title, String name) {
		onShell(title, 1, shell -> {
			Text field = fields(shell).get(1);
			field.setText(name);
			// setText sends no key event, so a KeyUp is sent by hand for anything that listens to
			// typing before Finish is pressed.
			field.notifyListeners(SWT.KeyUp, new Event());
			press(shell, "Finish");
		});
	}

	@Test
	public void newFileWizardCreatesOpensAndShowsTheFile(@TempDir Path dir) throws Exception {
		CDEView view = explorer(dir);
		finish("New File Wizard", "transport");
		execute("com.garrira.newFile");
		// The name was typed as transport and the file on disk is transport.mod, so the wizard
		// adds the .mod extension.
		assertTrue(Files.isRegularFile(dir.resolve("transport.mod")));
		assertEquals("transport.mod", page().getActiveEditor().getTitle());
		assertEquals(List.of("transport.mod"), labels(view));
		page().closeAllEditors(false);
	}

	@Test
	public void newFolderWizardCreatesAndShowsTheFolder(@TempDir Path dir) throws Exception {
		CDEView view = explorer(dir);
		finish("New Folder Wizard", "models");
		execute("com.garrira.newFolder");
		// A folder name gets no extension: models stays models.
		assertTrue(Files.isDirectory(dir.resolve("models")));
		assertEquals(List.of("models"), labels(view));
	}

	/** Sets the page's directory and name fields, then gives its error message, or null when valid. */
	private static String validate(IWizardPage page, String directory, String name) {
		List<Text> fields = fields((Composite) page.getControl());
		fields.get(0).setText(directory);
		fields.get(1).setText(name);
		// validatePage is declared on each page class, so the page is cast to whichever of the two
		// classes it is.
		boolean valid = page instanceof NewFilePageOne ? ((NewFilePageOne) page).validatePage() : ((NewFolderPageOne) page).validatePage();
		// Checks that the boolean result and the error message agree: valid exactly when there is
		// no message.
		assertEquals(valid, page.getErrorMessage() == null);
		return page.getErrorMessage();
	}

	@Test
	public void wizardPagesRefuseEmptyNamesExistingEntriesAndBadDirectories(@TempDir Path dir) throws Exception {
		Files.createFile(dir.resolve("a.mod"));
		Files.createDirectory(dir.resolve("f"));
		String missing = dir.resolve("missing").toString();
		for (Wizard wizard : new Wizard[] { new NewFileWizard(dir), new NewFolderWizard(dir) }) {
			WizardDialog dialog = new WizardDialog(page().getWorkbenchWindow().getShell(), wizard);
			// create() builds the pages' controls without opening the dialog, so getControl() has
			// fields to fill in.
			dialog.create();
			try {
				IWizardPage page = wizard.getPages()[0];
				boolean file = page instanceof NewFilePageOne;
				assertEquals(file ? "File name cannot be empty." : "Folder name cannot be empty.", validate(page, dir.toString(), ""));
				// The file page reports a clash for a because a.mod exists, so the extension is
				// added before the check; the folder page reports one for f.
				assertEquals(file ? "File already exists." : "Folder already exists.", validate(page, dir.toString(), file ? "a" : "f"));
				assertEquals("Save Directory location is not valid.", validate(page, missing, "b"));
				assertNull(validate(page, dir.toString(), "b"));
				// Validation only checks: a valid name still creates no b.mod.
				assertFalse(Files.exists(dir.resolve("b.mod")));
			} finally {
				dialog.close();
			}
		}
	}
}
