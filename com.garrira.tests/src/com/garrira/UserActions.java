package com.garrira;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.garrira.console.AMPLConsole;
import com.garrira.launching.AMPLProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.console.IConsoleFactory;
import org.eclipse.ui.handlers.IHandlerService;

/** What the tests do as a user would, on the UI thread of the running workbench. */
public final class UserActions {
	private UserActions() {
	}

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * Moves the working directory back home once the explorer has caught up with the changes
	 * before, so that none of them reaches it after the test's folders are gone.
	 */
	public static void leaveTestFolders() throws Exception {
		Plugin.getDefault().setWorkingDir(System.getProperty("user.home"));
		while (Display.getCurrent().readAndDispatch()) {
		}
	}

	/** Runs the event loop until the condition holds; fails after 30 seconds. */
	public static void waitUntil(String what, BooleanSupplier done) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/**
	 * Runs the action on each of the next count dialogs titled title, as they open; gives the
	 * texts of their labels.
	 */
	public static List<String> onShell(String title, int count, Consumer<Shell> action) {
		List<String> handled = new ArrayList<>();
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 30000;
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (handled.size() < count && title.equals(shell.getText()) && shell.isVisible()) {
						StringBuilder labels = new StringBuilder();
						for (Label label : controls(shell, Label.class))
							labels.append(label.getText()).append('\n');
						handled.add(labels.toString());
						action.accept(shell);
					}
				}
				if (handled.size() < count && System.currentTimeMillis() < end)
					display.timerExec(100, this);
			}
		});
		return handled;
	}

	/** Presses the button of the next dialog titled title. */
	public static List<String> answer(String title, String button) {
		return onShell(title, 1, shell -> press(shell, button));
	}

	public static void press(Composite parent, String label) {
		for (Button button : controls(parent, Button.class)) {
			if (button.getText().replace("&", "").equals(label)) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		fail("no button " + label);
	}

	public static <T extends Control> List<T> controls(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Composite)
				found.addAll(controls((Composite) c, type));
		}
		return found;
	}

	/** Runs a command through the handler service, with an AMPL command word where given. */
	public static void execute(String commandId, String... commandType) throws Exception {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Command command = window.getService(ICommandService.class).getCommand(commandId);
		Map<String, String> parameters = commandType.length == 0 ? null : Map.of("com.garrira.commandType", commandType[0]);
		window.getService(IHandlerService.class).executeCommand(ParameterizedCommand.generateCommand(command, parameters), null);
	}

	/**
	 * The AMPL console. Where no AMPL runs, it is opened through the console factory of
	 * plugin.xml, with the ampl stand-in on the search path, and the test waits for its prompt.
	 */
	public static AMPLConsole ampl() throws Exception {
		AMPLProcess process = Plugin.getDefault().amplProcess();
		if (process != null && !process.isTerminated())
			return (AMPLConsole) process.getConsole();
		ConfigurationScope.INSTANCE.getNode(Plugin.ID).put(Plugin.ENV_PATH, System.getProperty("ampl.stub"));
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.console.consoleFactories")) {
			if ("AMPL Console".equals(e.getAttribute("label")))
				((IConsoleFactory) e.createExecutableExtension("class")).openConsole();
		}
		AMPLConsole console = (AMPLConsole) Plugin.getDefault().amplProcess().getConsole();
		waitUntil("the AMPL prompt", () -> console.getDocument().get().endsWith("ampl: "));
		return console;
	}
}
