/*
 * Turns AMPL error locations in console output into hyperlinks that open the named file at the
 * reported line. Two location forms are accepted, and getPattern joins them as alternatives for
 * the console. When a link is clicked, the Hyperlink tests the whole console line against each
 * form in turn.
 */
package com.garrira.launching;

import com.garrira.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.console.TextConsole;

public class AMPLErrorListener extends PatternMatchListener {
	private static String re1 = "(.*), line ([0-9]+) \\(offset [0-9]+\\):";
	private static String re2 = "\\(file (.*), line ([0-9]+), offset [0-9]+\\):";

	private static class Hyperlink extends AbstractHyperlink {
		private static Pattern pattern1 = Pattern.compile(re1);
		private static Pattern pattern2 = Pattern.compile(re2);

		public Hyperlink(TextConsole console, String projectPath) {
			super(console, projectPath);
		}

		@Override
		protected void matchedLine(String line) {
			Matcher m = pattern1.matcher(line);
			if (m.matches()) {
				openInEditor(m.group(1), Integer.parseInt(m.group(2)));
				return;
			}
			m = pattern2.matcher(line);
			if (m.matches()) {
				openInEditor(m.group(1), Integer.parseInt(m.group(2)));
			}
		}
	}

	public AMPLErrorListener(String workingDir) {
		super(workingDir);
	}

	public void matchFound(PatternMatchEvent event) {
		try {
			// The length is cut by one so the trailing colon is left out of the link.
			console.addHyperlink(new Hyperlink(console, workingDir),
					event.getOffset(), event.getLength() - 1);
		} catch (BadLocationException e) {
			Log.log(e);
		}
	}

	public String getPattern() {
		StringBuilder builder = new StringBuilder();
		builder.append("(");
		builder.append(re1);
		builder.append(")|(");
		builder.append(re2);
		builder.append(")");
		return builder.toString();
	}
}
