/*
 * Ties an Eclipse IO console to a running AMPL process. StreamListener carries process output into
 * the console, InputReadJob forwards text typed in the console to the process, and
 * typeAndSendUICommand echoes and sends commands issued from the UI. Every path that writes
 * console text also advances caretAtPrompt, so getCaret marks where the current input line starts.
 * The volatile inputType flag, set by sendSystemCommand, tells the output listener to drop the
 * next output chunk.
 */
package com.garrira.console;

import com.garrira.Log;
import com.garrira.Plugin;
import com.garrira.launching.AMPLProcess;
import com.garrira.launching.IAMPLProcessTerminateListener;
import com.garrira.preferences.internal.IColorsAndFontsConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IFlushableStreamMonitor;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.IOConsoleInputStream;
import org.eclipse.ui.console.IOConsoleOutputStream;
import org.eclipse.ui.part.IPageBookViewPage;

public class AMPLConsole extends IOConsole implements IPropertyChangeListener {

	/**
	 * USER lets output through; SYSTEM makes the output listener drop one chunk and then reset to
	 * USER; CD is set by checkCurrentDir.
	 */
	private static enum InputType {
		USER, SYSTEM, CD
	};

	private IOConsoleInputStream fInput;
	private IStreamsProxy fStreamsProxy;
	private IOConsoleOutputStream fOutput;
	private InputReadJob readJob;
	private AMPLProcess fProcess;
	private AMPLConsolePage page;
	private ConsoleHistory history;

	/**
	 * Count of characters written to the console since the last clear, used as the point where the
	 * current input line begins. Atomic, since the UI, the input job and the output listener all
	 * add to it.
	 */
	private final AtomicInteger caretAtPrompt = new AtomicInteger();

	/**
	 * Volatile because command senders write it while the output listener reads it on another
	 * thread.
	 */
	private volatile InputType inputType = InputType.USER;

	public AMPLConsole(AMPLProcess process, String name, ImageDescriptor imageDescriptor) {
		super(name, imageDescriptor);

		this.fInput = this.getInputStream();
		this.fStreamsProxy = process.getStreamsProxy();
		this.fOutput = this.newOutputStream();
		// Created before the read job; its constructor also copies out any output the process
		// produced before the listener was attached.
		new StreamListener(fStreamsProxy.getOutputStreamMonitor(), fOutput);

		this.readJob = new InputReadJob(fStreamsProxy);
		// A system job, so it is not shown in the progress UI while it blocks reading console
		// input.
		this.readJob.setSystem(true);
		this.readJob.schedule();

		this.history = new ConsoleHistory();

		JFaceResources.getFontRegistry().addListener(this);
		updateFont();

		// On termination the prompt runs on the UI thread through asyncExec; declining the restart
		// makes the page read-only, if a page has been created.
		process.addAMPLProcTermListener(new IAMPLProcessTerminateListener() {
			@Override
			public void amplProcessTerminated() {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						boolean result = MessageDialog.openQuestion(null, "AMPL Process Terminated", "The AMPL Process has terminated. Would you like to restart it?.\n");
						if (result) {
							Plugin.getDefault().restartAMPL();
						} else {
							if (page != null) {
								page.setEditable(false);
							}
						}
					}
				});
			}
		});

		this.fProcess = process;

	}

	@Override
	protected void dispose() {
		JFaceResources.getFontRegistry().removeListener(this);
		super.dispose();
	}

	public void clearConsole() {
		super.clearConsole();
		// The whole text is gone, so the input line now starts at offset 0.
		caretAtPrompt.set(0);
		try {
			// Set a new prompt, since the old one has been deleted
			fStreamsProxy.write("\n\r");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public IPageBookViewPage createPage(IConsoleView view) {
		// The page is kept so the termination handler can turn off editing.
		page = new AMPLConsolePage(this, view);
		return page;
	}

	public int getCaret() {
		return caretAtPrompt.get();
	}

	public ConsoleHistory getHistory() {
		return this.history;
	}

	public synchronized void sendSystemCommand(String command) {
		try {
			// Only the first output chunk after this write is hidden, not necessarily the whole
			// reply. Set before the write, so that the reply cannot come first.
			inputType = InputType.SYSTEM;
			fStreamsProxy.write(command);
		} catch (IOException e) {
			Log.log(e);
		}
	}

	protected synchronized void checkCurrentDir() {
		try {
			fStreamsProxy.write("cd;");
			inputType = InputType.CD;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the text between the first and last single quote, e.g. "'/tmp/run'" gives /tmp/run;
	 * with fewer than two quotes substring throws. The plugin's working directory changes only
	 * when the two paths name different files, and an IOException from the comparison leaves it
	 * unchanged.
	 */
	protected void updateCurrentDirectory(String command) {
		String consoleDir = command.substring(command.indexOf("'") + 1, command.lastIndexOf("'"));
		String workingDir = fProcess.workingDir();
		// Compare the paths as files, since the same directory can be
		// written in different ways.
		Path consolePath = Paths.get(consoleDir);
		Path workingPath = Paths.get(workingDir);
		try {
			if (!Files.isSameFile(consolePath, workingPath)) {
				Plugin.getDefault().setWorkingDir(consoleDir);
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Echoes the command plus a newline into the console, advances the caret by that length
	 * ("solve;" adds 7), sends the command without the newline to the process and records it in
	 * history.
	 */
	public synchronized void typeAndSendUICommand(String command) {
		try {
			String output = command + "\n";
			fOutput.write(output);
			caretAtPrompt.addAndGet(output.length());
			fStreamsProxy.write(command);
			history.add(command);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void addProcessListener(IAMPLProcessTerminateListener listener) {
		if (this.fProcess != null) {
			this.fProcess.addAMPLProcTermListener(listener);
		}
	}

	private class InputReadJob extends Job {

		private IStreamsProxy streamsProxy;

		InputReadJob(IStreamsProxy streamsProxy) {
			super("AMPL Console Input Job");
			this.streamsProxy = streamsProxy;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				byte b[] = new byte[1024];
				int read = 0;
				// Loops until the console input stream reports end of stream (-1); each chunk of
				// up to 1024 bytes is decoded with the default charset and forwarded to the
				// process.
				while (fInput != null && read >= 0) {
					read = fInput.read(b);
					if (read > 0) {
						String s = new String(b, 0, read);
						streamsProxy.write(s);
						// Set where the line begins from
						caretAtPrompt.addAndGet(s.length());
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			return Status.OK_STATUS;
		}

	}

	private class StreamListener implements IStreamListener {
		private IStreamMonitor fStreamMonitor;
		private IOConsoleOutputStream fStream;
		private boolean fFlushed = false;

		public StreamListener(IStreamMonitor monitor, IOConsoleOutputStream stream) {
			fStreamMonitor = monitor;
			fStream = stream;
			fStreamMonitor.addListener(this);
			// First call, with null text: drains what the monitor buffered before this listener
			// existed.
			streamAppended(null, monitor);
		}

		public synchronized void streamAppended(String text, IStreamMonitor monitor) {

			if (inputType == InputType.SYSTEM) {
				// Prevent system calls from being printed
				inputType = InputType.USER;
				return;
			}

			// After the first drain, each appended chunk is written straight through and counted
			// into the caret.
			if (fFlushed) {
				try {
					fStream.write(text);
					caretAtPrompt.addAndGet(text.length());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			else {
				String m = null;
				// The read, the flush and the switch to unbuffered happen together while holding
				// the monitor's lock; afterwards only listener callbacks deliver text.
				synchronized (fStreamMonitor) {
					fFlushed = true;
					m = fStreamMonitor.getContents();
					if (fStreamMonitor instanceof IFlushableStreamMonitor) {
						IFlushableStreamMonitor fm = (IFlushableStreamMonitor) fStreamMonitor;
						fm.flushContents();
						fm.setBuffered(false);
					}
				}
				if (m != null && m.length() > 0) {
					try {
						fStream.write(m);
						caretAtPrompt.addAndGet(m.length());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		String property = event.getProperty();
		// Only the console font key triggers a refresh; other registry changes are ignored.
		if (property.equals(IColorsAndFontsConstants.CONSOLE_FONT)) {
			updateFont();
		}
	}

	private void updateFont() {
		setFont(JFaceResources.getFont(IColorsAndFontsConstants.CONSOLE_FONT));
	}
}
