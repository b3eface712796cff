/*
 * Base for console pattern listeners that turn file locations into hyperlinks which open an
 * editor. Each listener keeps its working directory current through a plugin listener that is
 * registered at construction and removed on disconnect. The console reaches the listener through
 * connect and disconnect. Subclasses build an AbstractHyperlink per match. When the link is
 * clicked, the hyperlink reads back the console line holding it, and the subclass parses that line
 * and calls openInEditor.
 */
package com.garrira.launching;

import com.garrira.IWorkingDirChangeListener;
import com.garrira.Log;
import com.garrira.Plugin;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.IPatternMatchListener;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

public abstract class PatternMatchListener implements IPatternMatchListener {
	protected TextConsole console;
	/**
	 * Kept current by the plugin listener below; subclasses hand this value to each hyperlink they
	 * create.
	 */
	protected String workingDir;
	private IWorkingDirChangeListener workingDirListener;

	public PatternMatchListener(String workingDir) {
		this.workingDir = workingDir;
		// Registered with the plugin, and removed when the console lets go of this listener.
		Plugin.getDefault().addWorkingDirChangeListener(
				workingDirListener = new IWorkingDirChangeListener() {
					public void workingDirChanged(String dir) {
						setWorkingDir(dir);
					}
				});
	}

	protected void setWorkingDir(String dir) {
		workingDir = dir;
	}

	public abstract static class AbstractHyperlink implements IHyperlink {
		private TextConsole console;
		/**
		 * Fixed when the hyperlink is created, so later working directory changes do not reach
		 * links already in the console.
		 */
		private String workingDir;

		public AbstractHyperlink(TextConsole console, String projectPath) {
			this.console = console;
			this.workingDir = projectPath;
		}

		/**
		 * Relative names are resolved against the working directory, and if the file does not
		 * exist nothing is opened. Line numbers are 1-based: 12 selects document line index 11,
		 * and 0 opens the file without selecting anything.
		 */
		protected final void openInEditor(String filename, int lineNumber) {
			File errorFile = new File(filename);
			Path path = null;
			if (errorFile.isAbsolute()) {
				path = new Path(errorFile.toString());
			} else {
				File possibleFile = new File(workingDir, filename);
				path = new Path(possibleFile.toString());
			}
			IFileStore store = EFS.getLocalFileSystem().getStore(path);
			if (!store.fetchInfo().exists()) {
				// File doesn't exist.
				return;
			}

			IWorkbench wb = PlatformUI.getWorkbench();
			IWorkbenchWindow window = wb.getActiveWorkbenchWindow();
			IWorkbenchPage page = window.getActivePage();
			try {
				IEditorPart part = IDE.openEditorOnFileStore(page, store);
				if (lineNumber == 0 || !(part instanceof ITextEditor)) {
					return;
				}
				ITextEditor editor = (ITextEditor) part;
				IDocumentProvider provider = editor.getDocumentProvider();
				IEditorInput input = editor.getEditorInput();
				IRegion line = provider.getDocument(input).getLineInformation(
						lineNumber - 1);
				editor.selectAndReveal(line.getOffset(), line.getLength());
			} catch (Exception e) {
				Log.log(e);
			}
		}

		protected abstract void matchedLine(String line);

		public void linkEntered() {
		}

		public void linkExited() {
		}

		public void linkActivated() {
			IRegion region = console.getRegion(this);
			int offset = region.getOffset();
			try {
				IDocument document = console.getDocument();
				// The whole line containing the start of the link is passed on, not just the
				// linked text, so subclasses can match full line patterns.
				int lineno = document.getLineOfOffset(offset);
				IRegion lineRegion = document.getLineInformation(lineno);
				String line = document.get(lineRegion.getOffset(), lineRegion.getLength());
				matchedLine(line);
			} catch (BadLocationException e) {
				Log.log(e);
			}
		}
	}

	public void connect(TextConsole console) {
		this.console = console;
	}

	public void disconnect() {
		console = null;
		// Consoles that outlive the plug-in are let go of after it has stopped.
		if (Plugin.getDefault() != null) {
			Plugin.getDefault().removeWorkingDirChangeListener(workingDirListener);
		}
	}

	public int getCompilerFlags() {
		return 0;
	}

	/**
	 * With no qualifier, every line of console output is tested against the pattern.
	 */
	public String getLineQualifier() {
		return null;
	}
}
