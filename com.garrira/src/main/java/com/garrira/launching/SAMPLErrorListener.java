package com.garrira.launching;

import com.garrira.Log;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.console.TextConsole;

public class SAMPLErrorListener extends PatternMatchListener {
	/**
	 * Eight characters, cut from the match so the link covers only the location part.
	 */
	private static final int ERROR_LENGTH = " Error: ".length();
	/**
	 * A Windows drive, as in C:\models\a.mod, whose colon belongs to the file name.
	 */
	private static final String DRIVE = "[A-Za-z]:[\\\\/]";

	private static class Hyperlink extends AbstractHyperlink {
		public Hyperlink(TextConsole console, String projectPath) {
			super(console, projectPath);
		}

		@Override
		protected void matchedLine(String line) {
			// {f}:{l}:{c}: Error:
			// Location (path, line, char) of the error
			int colonIndex = line.indexOf(':', line.matches(DRIVE + ".*") ? 2 : 0);
			String filename = line.substring(0, colonIndex);
			int prevIndex = colonIndex;
			colonIndex = line.indexOf(':', prevIndex + 1);
			int lineNumber = 0;
			if (colonIndex != -1 && line.substring(prevIndex + 1, colonIndex).matches("[0-9]+")) {
				lineNumber = Integer.parseInt(line.substring(prevIndex + 1,
						colonIndex));
			}
			openInEditor(filename, lineNumber);
		}
	}

	public SAMPLErrorListener(String workingDir) {
		super(workingDir);
	}

	public void matchFound(PatternMatchEvent event) {
		try {
			console.addHyperlink(new Hyperlink(console, workingDir),
					event.getOffset(), event.getLength() - ERROR_LENGTH);
		} catch (BadLocationException e) {
			Log.log(e);
		}
	}

	public String getPattern() {
		// A file name, with an optional Windows drive, then an optional line and column, each
		// followed by a colon.
		return "(" + DRIVE + ")?[^:\n]+:([0-9]+:([0-9]+:)?)? Error: ";
	}
}
