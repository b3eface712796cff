package com.garrira.launching;

import com.garrira.Plugin;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.launching.AbstractJavaLaunchConfigurationDelegate;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IPatternMatchListener;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.console.TextConsole;

import sampl.Util;

/**
 * Sends one batch of commands to the running AMPL process instead of starting a new one.
 */
public class LaunchDelegate extends AbstractJavaLaunchConfigurationDelegate {
	public static final String AMPL_ID = "com.garrira.launching.ampl";

	/**
	 * Listener for AMPL console. Removes itself once the prompt appears.
	 */
	private static class PromptListener implements IPatternMatchListener {
		private TextConsole console;
		private File solutionFile;

		PromptListener(File solutionFile) {
			this.solutionFile = solutionFile;
		}

		public void connect(TextConsole console) {
			this.console = console;
		}

		public void disconnect() {
			console = null;
		}

		public void matchFound(PatternMatchEvent event) {
			if (console == null) {
				return;
			}
			console.removePatternMatchListener(this);
		}

		public String getPattern() {
			return AMPLProcess.PROMPT;
		}

		public int getCompilerFlags() {
			return 0;
		}

		public String getLineQualifier() {
			return null;
		}
	}

	/**
	 * Only the first project counts. With no projects the result is null, and launch then does
	 * nothing.
	 */
	private static File getWorkingDir(List<?> projectNames) {
		if (projectNames.isEmpty()) {
			return null;
		}
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IProject project = root.getProject((String) projectNames.get(0));
		// The project's own location, which is outside the workspace folder for a project
		// imported from elsewhere.
		return project.getLocation().toFile();
	}

	public void launch(ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException {
		IProgressMonitor progress = monitor;
		Plugin plugin = Plugin.getDefault();
		if (progress == null) {
			progress = new NullProgressMonitor();
		}
		try {
			progress.beginTask(MessageFormat.format("{0}...", configuration.getName()), 2);
			if (progress.isCanceled()) {
				return;
			}
			// A missing attribute reads as an empty list.
			List<?> projectNames = configuration.getAttribute(Attributes.PROJECT_NAMES, Collections.emptyList());
			File workingDir = getWorkingDir(projectNames);
			if (workingDir == null) {
				return;
			}
			File includeDir = new File(plugin.pluginDir(), "include");

			// Send the following AMPL commands automatically:
			// reset; //erases inconsistent state
			// option ampl_include ...; //set the ampl_include
			// cd $somedir;
			// model/data $somefile; REPEAT
			// solve; //conditional
			// option prompt1 'ampl: ';
			StringBuilder command = new StringBuilder();
			command.append("print;\n");
			command.append("reset;\n");
			// Include files are looked up in the current directory first, then in the plugin's
			// include directory.
			command.append("option ampl_include "
					+ Util.quote(".\n" + includeDir.getPath()) + ";\n");

			String prelaunchFilename = "prelaunch.ampl";
			// prelaunch.ampl is loaded only if it exists, and it is found through ampl_include.
			if (new File(includeDir, prelaunchFilename).exists()) {
				command.append("model " + Util.quote(prelaunchFilename)
						+ ";\n");
			}
			progress.worked(1);

			// Starts AMPL and its console when none runs yet; a live one is kept. The console takes
			// its font on the UI thread, while a launch runs in a background job.
			Display.getDefault().syncExec(plugin::openAMPLConsole);
			AMPLProcess process = plugin.amplProcess();
			File solutionFile = null;

			List<?> paths = configuration.getAttribute(
					Attributes.RELATIVE_PATHS, Collections.emptyList());

			// Discard the output of the cd command; the null device is
			// platform specific.
			String redirection = "";
			if (new File("/dev/null").exists()) {
				redirection = "> /dev/null";
			} else if (new File("NUL").exists()) {
				redirection = "> NUL";
			}
			command.append("cd " + Util.quote(workingDir.toString()) + " "
					+ redirection + ";");

			for (Object obj : paths) {
				String path = obj.toString();

				// .dat files are read as data, everything else as model.
				if (path.toLowerCase().endsWith(".dat")) {
					command.append("data");
				} else {
					command.append("model");
				}
				command.append(" " + Util.quote(path));
				command.append(";\n");
			}

			if (configuration.getAttribute(Attributes.AUTO_SOLVE, false)) {
				// Each auto-solve gets a fresh temporary file. Its path reaches writesol.ampl
				// through __sol_filename.
				solutionFile = File.createTempFile("ampl", ".sol");
				// Nothing reads the file back, so it goes when the IDE exits.
				solutionFile.deleteOnExit();
				String solutionPath = solutionFile.getAbsolutePath();
				command.append("solve;\n");
				command.append("param __sol_filename symbolic = ").append(
						Util.quote(solutionPath));
				command.append(";");
				// writesol.ampl is found through the ampl_include option set above.
				command.append("model writesol.ampl;");
			}

			// Change prompt to 'ampl:', then write command.
			command.append("option prompt1 'ampl: ';\n");

			IConsole console = process.getConsole();
			// The listener is attached before the commands are written so it cannot miss the
			// prompt they end with.
			if (console instanceof TextConsole) {
				TextConsole textConsole = (TextConsole) console;
				textConsole.addPatternMatchListener(new PromptListener(
						solutionFile));
			}
			process.getStreamsProxy().write(command.toString());
			progress.worked(1);
		} catch (IOException e) {
			// A failed temporary file creation surfaces unchecked rather than as CoreException,
			// and done() still runs.
			throw new RuntimeException(e);
		} finally {
			progress.done();
		}
	}
}
