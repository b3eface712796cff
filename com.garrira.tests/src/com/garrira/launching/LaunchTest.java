/*
 * Tests the AMPL launch configuration: it names the project "launched" and the relative files
 * m.mod and m.dat, with auto-solve on. The first test launches into a running AMPL twice, once for
 * a project in the workspace folder and once for a project located in a temp folder. The second
 * test stops AMPL and shows that a launch starts a new process and console. Both tests create and
 * delete the same project name, so each test deletes it before another can create it.
 */
package com.garrira.launching;

import static com.garrira.UserActions.ampl;
import static com.garrira.UserActions.waitUntil;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrira.Plugin;
import com.garrira.console.AMPLConsole;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An AMPL launch configuration runs its files in the running AMPL. */
public class LaunchTest {

	@Test
	public void launchSendsTheProjectsFilesAndSolvesInTheRunningAmpl(@TempDir Path dir) throws Exception {
		// A project in the workspace's folder, then one imported from a folder outside it.
		for (IPath location : new IPath[] { null, IPath.fromOSString(dir.toString()) }) {
			IProject project = project(location);
			AMPLConsole console = ampl();
			// Only output after this offset counts, since the console may hold output from earlier
			// launches.
			int start = console.getDocument().getLength();
			launch();

			// Ten statements, each answered with a prompt: ampl reads the relative paths in the
			// project's folder, solves, and finds writesol.ampl through ampl_include.
			waitUntil("the batch", () -> console.getDocument().get().substring(start).split("ampl: ", -1).length > 10);
			String answers = console.getDocument().get().substring(start);
			assertTrue(answers.contains("1 variables, 1 constraints, 1 objectives read."));
			assertFalse(answers.contains("Can't find file"));
			// Deleted inside the loop, because the second pass creates a project under the same
			// name.
			project.delete(true, null);
		}
	}

	@Test
	public void launchWithNoAmplRunningStartsItAndItsConsole() throws Exception {
		IProject project = project(null);
		ampl();
		AMPLProcess stopped = Plugin.getDefault().amplProcess();
		// The test stops AMPL and waits for it to end, so the launch must start a new process of
		// its own.
		stopped.stop();
		waitUntil("AMPL stopped", stopped::isTerminated);
		try {
			launch();
			AMPLProcess process = Plugin.getDefault().amplProcess();
			// The launch starts a new process, not the stopped one.
			assertNotSame(stopped, process);
			AMPLConsole console = (AMPLConsole) process.getConsole();
			waitUntil("the files read", () -> console.getDocument().get().contains("1 variables, 1 constraints, 1 objectives read."));
		} finally {
			project.delete(true, null);
		}
	}

	private static IProject project(IPath location) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("launched");
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription("launched");
		// A null location keeps the project in the workspace folder; a path places it in that
		// folder instead.
		description.setLocation(location);
		project.create(description, null);
		project.open(null);
		project.getFile("m.mod").create(new ByteArrayInputStream("set S;\nvar x{S};\ns.t. c: 0 <= 1;\nminimize o: 0;\n".getBytes()), true, null);
		project.getFile("m.dat").create(new ByteArrayInputStream("set S := a b;\n".getBytes()), true, null);
		return project;
	}

	private static void launch() throws Exception {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationWorkingCopy configuration = manager.getLaunchConfigurationType(LaunchDelegate.AMPL_ID).newInstance(null, "run");
		// The files go in list order, model then data, and auto-solve adds a solve after them.
		configuration.setAttribute(Attributes.PROJECT_NAMES, List.of("launched"));
		configuration.setAttribute(Attributes.RELATIVE_PATHS, List.of("m.mod", "m.dat"));
		configuration.setAttribute(Attributes.AUTO_SOLVE, true);
		configuration.launch(ILaunchManager.RUN_MODE, null);
	}
}
