package com.garrira.console;

import com.garrira.Log;

import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.internal.console.IOConsoleViewer;

/**
 * The AMPL console's viewer. Typed input still reaches AMPL through the console's input stream;
 * Up and Down walk the typed history, and a typed cd with a quoted directory moves the
 * working directory too.
 */
@SuppressWarnings("restriction")
public class AMPLConsoleViewer extends IOConsoleViewer {
	private static final Pattern CD_COMMAND = Pattern.compile("\\s*cd\\s*'.*'.*");

	public AMPLConsoleViewer(Composite parent, final AMPLConsole console) {
		super(parent, console);
		appendVerifyKeyListener(new VerifyKeyListener() {
			public void verifyKey(VerifyEvent event) {
				ConsoleHistory history = console.getHistory();
				IDocument document = getDocument();
				// The text typed after the prompt, which output still on its way may not have
				// reached yet.
				int caret = Math.min(console.getCaret(), document.getLength());
				try {
					String line = document.get(caret, document.getLength() - caret);
					if (event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.ARROW_DOWN) {
						event.doit = false;
						boolean up = event.keyCode == SWT.ARROW_UP;
						if (up ? history.canPrevious() : history.canNext()) {
							document.replace(caret, line.length(), up ? history.getPrevious() : history.getNext());
							getTextWidget().setCaretOffset(document.getLength());
						}
					} else if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
						history.add(line);
						if (CD_COMMAND.matcher(line).matches()) {
							console.updateCurrentDirectory(line);
						}
					}
				} catch (BadLocationException e) {
					Log.log(e);
				}
			}
		});
	}

	@Override
	protected StyledText createTextWidget(Composite parent, int styles) {
		return new AMPLStyledText(parent, styles);
	}
}
