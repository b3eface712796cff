/*
 * Tests the current directory explorer the way a user drives it: each test builds files in a JUnit
 * temporary folder, shows the explorer on it through ExplorerActions, and runs commands by id
 * through UserActions. Dialogs are answered before the action that opens them, with answer or
 * onShell, and the returned list is read afterwards to check that the dialog appeared and what it
 * said. Some tests open and close editors, and the last two tests use CDEResource and
 * WindowsShortcut directly, without the view.
 */
package com.garrira.views;

import static com.garrira.UserActions.ampl;
import static com.garrira.UserActions.answer;
import static com.garrira.UserActions.execute;
import static com.garrira.UserActions.onShell;
import static com.garrira.UserActions.page;
import static com.garrira.UserActions.press;
import static com.garrira.UserActions.controls;
import static com.garrira.UserActions.waitUntil;
import static com.garrira.views.ExplorerActions.explorer;
import static com.garrira.views.ExplorerActions.labels;
import static com.garrira.views.ExplorerActions.select;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrira.Plugin;
import com.garrira.UserActions;
import com.garrira.console.AMPLConsole;
import com.garrira.views.internal.WindowsShortcut;
import com.garrira.views.internal.CDEModel.CDEResource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import mslinks.ShellLink;

import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The current directory explorer, its files sent to AMPL, Paste and Rename, and the rules of the explorer's resources. */
public class ExplorerTest {
	@AfterEach
	public void leaveTestFolders() throws Exception {
		UserActions.leaveTestFolders();
	}


	/**
	 * A double click is simulated in two steps: the item is selected first, then a bare
	 * DefaultSelection event is sent to the tree. The event names no item, so whatever handles it
	 * has to act on the viewer's selection.
	 */
	private static void doubleClick(CDEView view, String name) {
		select(view, name);
		view.treeViewer.getTree().notifyListeners(SWT.DefaultSelection, new Event());
	}

	@Test
	public void explorerShowsAndWalksTheWorkingDirectory(@TempDir Path dir) throws Exception {
		Files.createDirectories(dir.resolve("sub/inner"));
		Files.writeString(dir.resolve("b.mod"), "set S;");
		Files.createFile(dir.resolve("a.txt"));
		Files.createFile(dir.resolve(".hidden"));
		CDEView view = explorer(dir);
		// Folders come before files, and files are sorted by name; .hidden is left out, and inner
		// is not listed because only the top-level items are read.
		assertEquals(List.of("sub", "a.txt", "b.mod"), labels(view));

		// The reply is registered before the dialog appears; the list then collects the dialog's
		// message, which get(0) reads below.
		List<String> error = answer("Error!", "OK");
		view.text.setText(dir.resolve("nowhere").toString());
		Event enter = new Event();
		// A Traverse event with TRAVERSE_RETURN stands for Enter in the path field; a missing
		// directory must bring up the error and put the field back to dir.
		enter.detail = SWT.TRAVERSE_RETURN;
		view.text.notifyListeners(SWT.Traverse, enter);
		assertTrue(error.get(0).contains("Invalid Directory"));
		assertEquals(dir.toString(), view.text.getText());

		doubleClick(view, "sub");
		waitUntil("the folder", () -> labels(view).equals(List.of("inner")));
		assertEquals(dir.resolve("sub").toString(), Plugin.getDefault().workingDir());
		Event backspace = new Event();
		backspace.keyCode = SWT.BS;
		// Backspace is sent as a KeyUp on the tree, so the explorer moves to the parent folder.
		view.treeViewer.getTree().notifyListeners(SWT.KeyUp, backspace);
		waitUntil("the parent", () -> view.text.getText().equals(dir.toString()));
		// Shows sub again so that the updir command has a folder to leave.
		explorer(dir.resolve("sub"));
		execute("com.garrira.cde.updir");
		waitUntil("the parent", () -> view.text.getText().equals(dir.toString()));

		Files.createFile(dir.resolve("c.run"));
		// c.run appears only after the refresh command, and it sorts after b.mod.
		execute("com.garrira.cde.refresh");
		assertEquals(List.of("sub", "a.txt", "b.mod", "c.run"), labels(view));
		// Opening a file by double click makes it the active editor; closeAllEditors(false) closes
		// it without saving.
		doubleClick(view, "b.mod");
		assertEquals("b.mod", page().getActiveEditor().getTitle());
		page().closeAllEditors(false);

		// A closed explorer leaves nothing behind: the reopened one alone follows the directory
		// and takes the commands, and the workbench logs no error.
		List<String> errors = new ArrayList<>();
		// Only errors from org.eclipse.ui are collected, so entries logged by other plug-ins do
		// not fail the test.
		ILogListener log = (status, plugin) -> {
			// The workbench logs conflicting handlers and a disposed view's event loop errors. What
			// other plug-ins, such as the debug UI, log meanwhile is no concern of the explorer.
			if (status.getSeverity() == IStatus.ERROR && "org.eclipse.ui".equals(status.getPlugin()))
				errors.add(status.getMessage());
		};
		Platform.addLogListener(log);
		try {
			page().hideView(view);
			// findView returning null shows that hiding the view really closed it.
			assertNull(page().findView(CDEView.ID));
			CDEView reopened = explorer(dir.resolve("sub"));
			execute("com.garrira.cde.updir");
			waitUntil("the parent", () -> reopened.text.getText().equals(dir.toString()));
		} finally {
			Platform.removeLogListener(log);
		}
		// Checked only after the listener is removed, so a failure here cannot be hidden by the
		// finally block.
		assertEquals(List.of(), errors);
	}

	@Test
	public void explorerSendsOnlyAmplFilesToAmpl(@TempDir Path dir) throws Exception {
		Path model = Files.writeString(dir.resolve("m.mod"), "set S;");
		Files.createFile(dir.resolve("notes.txt"));
		AMPLConsole console = ampl();
		CDEView view = explorer(dir);
		select(view, "m.mod");
		execute("com.garrira.amplCommand", "model");
		// The console must echo a model statement with the file's full path in single quotes,
		// ending with a newline.
		waitUntil("the model statement", () -> console.getDocument().get().contains("model '" + model + "';\n"));
		select(view, "notes.txt");
		// For a file that is not an AMPL file the command is disabled, and execute throws instead
		// of sending anything.
		assertThrows(NotEnabledException.class, () -> execute("com.garrira.amplCommand", "data"));
	}

	@Test
	public void pasteCopiesFilesAndKeepsExistingOnes(@TempDir Path dir) throws Exception {
		Path a = Files.writeString(Files.createDirectory(dir.resolve("from")).resolve("a.mod"), "old");
		Files.createDirectory(dir.resolve("to"));
		// The clipboard belongs to the current display and is disposed in the finally block,
		// whatever the outcome.
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		try {
			// Puts one file path on the clipboard as a FileTransfer, the form that paste expects.
			clipboard.setContents(new Object[] { new String[] { a.toString() } }, new Transfer[] { FileTransfer.getInstance() });
			CDEView view = explorer(dir);
			select(view, "to");
			execute("com.garrira.paste");
			// to is selected again, so the next paste has the same target.
			select(view, "to");
			assertEquals("old", Files.readString(dir.resolve("to/a.mod")));

			Files.writeString(a, "new");
			// The second paste meets an existing a.mod: the dialog titled Copy must appear exactly
			// once, and the copy already there keeps "old" even though the source now says "new".
			List<String> clash = answer("Copy", "OK");
			execute("com.garrira.paste");
			assertEquals(1, clash.size());
			assertEquals("old", Files.readString(dir.resolve("to/a.mod")));

			// Plain text on the clipboard holds no files, so paste must refuse it with a Cannot
			// paste message.
			clipboard.setContents(new Object[] { "words" }, new Transfer[] { TextTransfer.getInstance() });
			select(view, "to");
			List<String> refused = answer("Paste", "OK");
			execute("com.garrira.paste");
			assertTrue(refused.get(0).contains("Cannot paste"));
		} finally {
			clipboard.dispose();
		}
	}

	@Test
	public void renameRenamesFilesAndAsksBeforeReplacing(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("a.mod"), "a");
		Files.writeString(dir.resolve("b.mod"), "b");
		Files.createDirectory(dir.resolve("sub"));
		CDEView view = explorer(dir);
		select(view, "a.mod");
		// The handler for the Rename File shell is registered before execute opens that shell; it
		// types the new name and presses OK.
		onShell("Rename File", 1, shell -> {
			controls(shell, Text.class).get(0).setText("c.mod");
			press(shell, "OK");
		});
		execute("com.garrira.rename");
		// a.mod is now c.mod, and it sorts after b.mod.
		assertEquals(List.of("sub", "b.mod", "c.mod"), labels(view));

		select(view, "c.mod");
		onShell("Rename File", 1, shell -> {
			controls(shell, Text.class).get(0).setText("b.mod");
			press(shell, "OK");
		});
		// Renaming c.mod to the existing b.mod asks once whether to replace it; answering Yes
		// leaves b.mod holding a.mod's text "a".
		List<String> replace = answer("Replace", "Yes");
		execute("com.garrira.rename");
		assertEquals(1, replace.size());
		assertEquals("a", Files.readString(dir.resolve("b.mod")));
		assertEquals(List.of("sub", "b.mod"), labels(view));

		select(view, "sub");
		// The rename command is disabled when a folder is selected.
		assertThrows(NotEnabledException.class, () -> execute("com.garrira.rename"));
	}

	private static CDEResource child(CDEResource[] children, String name) {
		// Gives the first resource with that name, or null when there is none.
		return List.of(children).stream().filter(r -> r.getName().equals(name)).findFirst().orElse(null);
	}

	@Test
	public void resourcesKnowAmplFilesLeaveOutHiddenOnesAndFollowTheDisk(@TempDir Path dir) throws Exception {
		List<String> ampl = new ArrayList<>();
		// Only a proper AMPL extension counts, and case does not matter: D.DAT counts, while model
		// has no extension, a.mod.txt ends in txt and a. has an empty one. .mod does not count
		// either.
		for (String name : new String[] { "m.mod", "D.DAT", "s.run", "x.ampl", "model", ".mod", "a.mod.txt", "a." }) {
			if (new CDEResource(Files.createFile(dir.resolve(name)).toString()).isAMPLFile())
				ampl.add(name);
		}
		assertEquals(List.of("m.mod", "D.DAT", "s.run", "x.ampl"), ampl);

		CDEResource root = new CDEResource(dir.toString());
		CDEResource[] before = root.getChildren();
		// Eight files were created but only seven are listed: .mod starts with a dot, so it is
		// left out as hidden.
		assertEquals(7, before.length);
		assertNull(child(before, ".mod"));
		Files.delete(dir.resolve("model"));
		Files.createFile(dir.resolve("b.run"));
		// The second call reads the disk again, so model is gone and b.run is listed. Names sort
		// by character code, so D.DAT (D is 68) comes before a. (a is 97).
		CDEResource[] after = root.getChildren();
		String[] names = List.of(after).stream().map(CDEResource::getName).toArray(String[]::new);
		assertArrayEquals(new String[] { "D.DAT", "a.", "a.mod.txt", "b.run", "m.mod", "s.run", "x.ampl" }, names);
		// A file that is still there keeps the same CDEResource object from one call to the next.
		assertSame(child(before, "m.mod"), child(after, "m.mod"));
	}

	@Test
	public void windowsShortcutGivesItsTarget(@TempDir Path dir) throws Exception {
		ShellLink link = new ShellLink();
		link.createLinkInfo().setLocalBasePath("C:\\models\\a.mod");
		// Builds a real shortcut with mslinks, so WindowsShortcut must give back the local base
		// path stored in it.
		link.setRelativePath(".\\a.mod").setWorkingDir("C:\\models").saveTo(dir.resolve("a.lnk").toString());
		assertEquals("C:\\models\\a.mod", new WindowsShortcut(dir.resolve("a.lnk")).getRealFilename());
		Path bad = Files.writeString(dir.resolve("bad.lnk"), "not a shortcut");
		// A file that is not a shortcut makes mslinks fail, and that failure reaches the caller as
		// a ParseException.
		assertThrows(ParseException.class, () -> new WindowsShortcut(bad));
	}
}
