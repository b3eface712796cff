/*
 * Tests the console pattern listeners that turn AMPL and SAMPL error lines into links to a file
 * and line. The first test runs a faulty model in the live AMPL console and follows the newest
 * link. The second feeds one error line of each form into a plain message console, with both
 * listeners resolving names against a temp folder. follow() activates a link and reads where the
 * active editor landed, so each check depends on that editor's selection.
 */
package com.garrira.launching;

import static com.garrira.UserActions.ampl;
import static com.garrira.UserActions.page;
import static com.garrira.UserActions.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garrira.Plugin;
import com.garrira.console.AMPLConsole;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Error lines in the console become links to the file and line. */
public class ErrorLinksTest {

	/** Follows the link, then gives the name and line (from 1) that the active editor shows. */
	private static String follow(TextConsole console, IHyperlink link) {
		link.linkActivated();
		ITextEditor editor = (ITextEditor) page().getActiveEditor();
		// Editor selection lines count from 0, so one is added to match the 1-based line numbers
		// of error messages.
		int line = ((ITextSelection) editor.getSelectionProvider().getSelection()).getStartLine() + 1;
		return editor.getTitle() + ":" + line;
	}

	@Test
	public void amplErrorsLinkToTheirFileAndLine(@TempDir Path dir) throws Exception {
		Path model = Files.writeString(dir.resolve("bad.mod"), "set S;\nbogus;\n");
		AMPLConsole console = ampl();
		Plugin.getDefault().sendAMPLCommand("model '" + model + "';");
		waitUntil("the link", () -> console.getHyperlinks().length > 0);
		IHyperlink[] links = console.getHyperlinks();
		// The newest link belongs to this model's error.
		assertEquals("bad.mod:2", follow(console, links[links.length - 1]));
		// The AMPL console links SAMPL's error form too.
		Plugin.getDefault().sendAMPLCommand("print '" + model + ":1:1: Error: here';");
		waitUntil("the SAMPL link", () -> console.getDocument().get().endsWith("Error: here\nampl: ")
				&& console.getHyperlinks().length > links.length + 1);
		IHyperlink[] all = console.getHyperlinks();
		assertEquals("bad.mod:1", follow(console, all[all.length - 1]));
	}

	@Test
	public void eachErrorFormLinksWithoutItsTailToAFileOfTheWorkingDirectory(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("a.mod"), "set S;\nparam p;\nvar x;\nminimize c: x;\n");
		// A name with a Windows drive, here a file of the working directory, keeps its drive.
		Files.writeString(dir.resolve("C:\\w\\a.mod"), "set S;\nparam p;\n");
		// A plain message console carries only these two listeners, both resolving file names
		// against dir; it has to be added to the console manager before its pattern matching runs.
		MessageConsole console = new MessageConsole("errors", null);
		console.addPatternMatchListener(new AMPLErrorListener(dir.toString()));
		console.addPatternMatchListener(new SAMPLErrorListener(dir.toString()));
		ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { console });
		try {
			// Six lines, but only the first five are links: the last, with no comma or colon,
			// matches neither form.
			String[] lines = { "a.mod, line 2 (offset 7):", "(file a.mod, line 3, offset 16):", "a.mod:4:1: Error: ",
					"C:\\w\\a.mod:2:1: Error: ", "a.mod: Error: ", "a.mod line 1 offset 0" };
			console.newMessageStream().print(String.join("\n", lines) + "\n");
			waitUntil("the links", () -> console.getHyperlinks().length == 5);
			IHyperlink[] links = console.getHyperlinks();
			// The linked text stops before the tail, so " Error: " is never part of a link.
			String[] linked = { "a.mod, line 2 (offset 7)", "(file a.mod, line 3, offset 16)", "a.mod:4:1:", "C:\\w\\a.mod:2:1:",
					"a.mod:" };
			// Without a line number the file opens where it was.
			String[] opened = { "a.mod:2", "a.mod:3", "a.mod:4", "C:\\w\\a.mod:2", "a.mod:4" };
			for (int i = 0; i < 5; i++) {
				assertEquals(linked[i], console.getDocument().get(console.getRegion(links[i]).getOffset(),
						console.getRegion(links[i]).getLength()));
				assertEquals(opened[i], follow(console, links[i]));
			}
		} finally {
			// Removed in finally, so a failed test does not leave the console registered.
			ConsolePlugin.getDefault().getConsoleManager().removeConsoles(new IConsole[] { console });
		}
	}
}
