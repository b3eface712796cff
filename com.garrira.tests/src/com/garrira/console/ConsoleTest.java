/*
 * Drives the AMPL console as a user would, through key events sent to its text widget, the
 * plug-in's send and interrupt calls, and the dialogs that open when AMPL ends. Most tests first
 * call ampl(), which reuses a running AMPL or starts one and waits for its prompt. Because the
 * process is shared, a test that needs a fresh one stops it first, and a test that quits AMPL
 * answers the restart dialog beforehand. The history test needs no workbench and walks
 * ConsoleHistory directly.
 */
package com.garrira.console;

import static com.garrira.UserActions.ampl;
import static com.garrira.UserActions.answer;
import static com.garrira.UserActions.execute;
import static com.garrira.UserActions.page;
import static com.garrira.UserActions.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrira.Plugin;
import com.garrira.UserActions;
import com.garrira.launching.AMPLProcess;
import com.garrira.preferences.internal.IColorsAndFontsConstants;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.part.PageBookView;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The AMPL console, its end and interrupt, the console font, and the history's walk. */
public class ConsoleTest {
	/**
	 * Sends the working directory home after each test, so the cd test leaves nothing pointing
	 * into a deleted folder.
	 */
	@AfterEach
	public void leaveTestFolders() throws Exception {
		UserActions.leaveTestFolders();
	}

	private final Plugin plugin = Plugin.getDefault();

	/** The console's page as the Console view shows it. */
	private static AMPLConsoleViewer viewer(AMPLConsole console) throws Exception {
		// The view can switch to the console's page later than showView returns, so this waits for
		// both the console and an AMPLConsolePage before casting.
		IConsoleView view = (IConsoleView) page().showView(IConsoleConstants.ID_CONSOLE_VIEW);
		waitUntil("the console view on the AMPL console", () -> view.getConsole() == console
				&& ((PageBookView) view).getCurrentPage() instanceof AMPLConsolePage);
		return (AMPLConsoleViewer) ((AMPLConsolePage) ((PageBookView) view).getCurrentPage()).getViewer();
	}

	/** Presses a key in the text widget, as the keyboard does. */
	private static void key(StyledText text, int keyCode, char character) {
		Event event = new Event();
		event.keyCode = keyCode;
		event.character = character;
		// Only the widget's listeners see the event, with no operating-system input involved; for
		// a printable character the key code and the character are the same value.
		text.notifyListeners(SWT.KeyDown, event);
	}

	private static void type(StyledText text, String line) {
		// The caret moves to the end, so the typed text goes after the prompt and not into earlier
		// output.
		text.setCaretOffset(text.getCharCount());
		for (char c : line.toCharArray())
			key(text, c, c);
		// Carriage return submits the line to AMPL.
		key(text, SWT.CR, '\r');
	}

	@Test
	public void consoleRunsAmplWithHistoryClearAndCd(@TempDir Path dir) throws Exception {
		AMPLProcess running = plugin.amplProcess();
		// Stops any AMPL left running, so ampl() starts a new process and console and the history
		// holds only the lines typed here.
		if (running != null) {
			running.stop();
			waitUntil("AMPL stopped", running::isTerminated);
		}
		AMPLConsole console = ampl();
		StyledText text = viewer(console).getTextWidget();
		type(text, "print 'one';");
		waitUntil("the answer", () -> console.getDocument().get().endsWith("one\nampl: "));
		type(text, "print 'two';");
		waitUntil("the answer", () -> console.getDocument().get().endsWith("two\nampl: "));
		// Up twice recalls the newest line, then the older one; down twice goes past the newest to
		// a blank line, which leaves only the prompt.
		key(text, SWT.ARROW_UP, (char) 0);
		assertTrue(text.getText().endsWith("ampl: print 'two';"));
		key(text, SWT.ARROW_UP, (char) 0);
		assertTrue(text.getText().endsWith("ampl: print 'one';"));
		key(text, SWT.ARROW_DOWN, (char) 0);
		key(text, SWT.ARROW_DOWN, (char) 0);
		assertTrue(text.getText().endsWith("two\nampl: "));

		console.clearConsole();
		// After clearing, the document holds nothing but a new prompt.
		waitUntil("a fresh prompt", () -> console.getDocument().get().equals("ampl: "));
		type(text, "cd '" + dir + "';");
		// A cd typed in AMPL moves the plug-in's working directory.
		waitUntil("the working directory", () -> dir.toString().equals(plugin.workingDir()));
	}

	@Test
	public void amplEndingAsksToRestartOrMakesTheConsoleReadOnly() throws Exception {
		ampl();
		AMPLProcess first = plugin.amplProcess();
		// The Yes answer is armed before quit, so the dialog gets answered when AMPL ends.
		answer("AMPL Process Terminated", "Yes");
		plugin.sendAMPLCommand("quit;");
		// Waits for a process that is neither the ended one nor null, meaning the restart has
		// happened.
		waitUntil("a new AMPL", () -> plugin.amplProcess() != first && plugin.amplProcess() != null);
		AMPLConsole second = ampl();
		AMPLConsoleViewer viewer = viewer(second);
		assertTrue(viewer.isEditable());

		// Answering No instead leaves the console without a process, and the viewer turns
		// read-only.
		answer("AMPL Process Terminated", "No");
		plugin.sendAMPLCommand("quit;");
		waitUntil("a read-only console", () -> !viewer.isEditable());
	}

	@Test
	public void interruptEndsAmpl() throws Exception {
		ampl();
		AMPLProcess process = plugin.amplProcess();
		// Interrupting before the process can terminate would do nothing, so the test waits for
		// that state first.
		waitUntil("AMPL ready for interrupts", process::canTerminate);
		// The returned list stays empty until the dialog has been seen, and the last wait relies
		// on that.
		List<String> asked = answer("AMPL Process Terminated", "No");
		execute("com.garrira.interrupt");
		waitUntil("AMPL ended", process::isTerminated);
		waitUntil("the restart question", () -> !asked.isEmpty());
	}

	@Test
	public void consoleFontFollowsColorsAndFonts() throws Exception {
		AMPLConsole console = ampl();
		FontRegistry fonts = JFaceResources.getFontRegistry();
		FontData[] old = fonts.getFontData(IColorsAndFontsConstants.CONSOLE_FONT);
		try {
			// The assertion comes right after put, with no waiting, so the console must take the
			// new font at the moment the registry changes; finally puts the old font back for the
			// later tests.
			fonts.put(IColorsAndFontsConstants.CONSOLE_FONT, new FontData[] { new FontData("Monospace", 17, SWT.BOLD) });
			assertEquals(fonts.get(IColorsAndFontsConstants.CONSOLE_FONT), console.getFont());
		} finally {
			fonts.put(IColorsAndFontsConstants.CONSOLE_FONT, old);
		}
	}

	@Test
	public void historyWalksWithoutRepeatsToABlankLine() {
		// Trace: the empty line is not stored, so there is nothing to go back to; the repeated
		// "solve;" is kept once; going back gives "display x;", then "solve;", then stops; going
		// forward returns to "display x;", then to a blank line, and stops there.
		ConsoleHistory history = new ConsoleHistory();
		history.add("");
		assertFalse(history.canPrevious());
		history.add("solve;");
		history.add("solve;");
		history.add("display x;");
		assertEquals("display x;", history.getPrevious());
		assertEquals("solve;", history.getPrevious());
		assertFalse(history.canPrevious());
		assertEquals("display x;", history.getNext());
		assertEquals("", history.getNext());
		assertFalse(history.canNext());
	}
}
