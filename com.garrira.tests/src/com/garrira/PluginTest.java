/*
 * Checks the state the plug-in sets up when the IDE starts, and its handling of the working
 * directory through stop, start, reset and bad input, all in the running workbench. Every test
 * goes through the one Plugin.getDefault() instance, so a working directory set in one test is
 * still in place for the next. That is why each test sets its own directory first and why the
 * after-each hook moves it home again. The order annotations run the start test before the reset,
 * and the reset closes editors and restores defaults.
 */
package com.garrira;

import static com.garrira.UserActions.answer;
import static com.garrira.UserActions.execute;
import static com.garrira.UserActions.page;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.services.IEvaluationService;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The IDE's start, its other views and sources, the reset on restart and the working directory rule; the reset runs after the start test. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class PluginTest {
	@AfterEach
	public void leaveTestFolders() throws Exception {
		UserActions.leaveTestFolders();
	}

	/**
	 * Shared by all tests; whatever a test changes on it lasts beyond that test.
	 */
	private final Plugin plugin = Plugin.getDefault();

	@Test
	@Order(1)
	public void ideStartsInThePerspectiveWithItsDefaultsAndKeepsTheWorkingDirectory(@TempDir Path dir) throws Exception {
		IWorkbenchPage page = page();
		assertEquals(Perspective.ID, page.getPerspective().getId());
		assertNotNull(page.findView("com.garrira.CurrDirExplorer"));
		assertNotNull(page.findView(IConsoleConstants.ID_CONSOLE_VIEW));
		assertTrue(page.isEditorAreaVisible());
		assertEquals(System.getProperty("user.home"), plugin.getPreferenceStore().getDefaultString(Plugin.STORE_CURRDIR));
		File root = new File(plugin.applicationDir());
		// Expected PATH default: the application folder's parent, the platform path separator,
		// then its ampl subfolder; for an application folder /opt/g/app on Linux this reads
		// "/opt/g:/opt/g/app/ampl".
		assertEquals(root.getParent() + File.pathSeparator + new File(root, "ampl"),
				DefaultScope.INSTANCE.getNode(Plugin.ID).get(Plugin.ENV_PATH, null));

		// Saved when the plug-in stops, restored when it starts again.
		plugin.setWorkingDir(dir.toString());
		plugin.stop();
		// Changing the directory between stop and start proves that start reads the saved value
		// rather than keeping the one in memory.
		plugin.setWorkingDir(System.getProperty("java.io.tmpdir"));
		plugin.start(plugin.getBundle());
		assertEquals(dir.toString(), plugin.workingDir());
	}

	@Test
	@Order(2)
	public void resetOnRestartClosesEditorsAndRestoresTheWorkingDirectory(@TempDir Path dir) throws Exception {
		plugin.setWorkingDir(dir.toString());
		// Opens an editor on a file in the temp folder, so the reset has something to close.
		IDE.openEditorOnFileStore(page(), EFS.getLocalFileSystem().getStore(Files.writeString(dir.resolve("a.mod"), "set S;").toUri()));
		IWorkbench workbench = PlatformUI.getWorkbench();
		List<Boolean> restarts = new ArrayList<>();
		// Stops the test at the restart: the shutdown is vetoed.
		IWorkbenchListener veto = new IWorkbenchListener() {
			public boolean preShutdown(IWorkbench w, boolean forced) {
				// List.add returns true, so this returns false and vetoes every shutdown; the list
				// also counts the attempts.
				return !restarts.add(forced);
			}

			public void postShutdown(IWorkbench w) {
			}
		};
		workbench.addWorkbenchListener(veto);
		try {
			// The dialog handler must be armed before the command runs, because the confirmation
			// dialog opens inside execute.
			answer("Restore to defaults", "OK");
			execute("com.garrira.resetRestart");
		} finally {
			// Removed in finally, so a failing command cannot leave the workbench unable to shut
			// down.
			workbench.removeWorkbenchListener(veto);
		}
		// Exactly one restart was tried, and the veto stopped it.
		assertEquals(1, restarts.size());
		assertEquals(0, page().getEditorReferences().length);
		// What the plug-in does as the workbench restarts.
		plugin.stop();
		plugin.start(plugin.getBundle());
		// The reset's default, the home folder, is what the restart brings back.
		assertEquals(System.getProperty("user.home"), plugin.workingDir());
	}

	@Test
	public void setWorkingDirRefusesWhatIsNoReadableDirectory(@TempDir Path dir) throws Exception {
		plugin.setWorkingDir(dir.toString());
		List<String> told = new ArrayList<>();
		// Collects every directory the plug-in announces; it must stay empty, so a refused change
		// notifies no one.
		IWorkingDirChangeListener listener = told::add;
		plugin.addWorkingDirChangeListener(listener);
		try {
			Path file = Files.createFile(dir.resolve("f.txt"));
			// A path that does not exist and a plain file are both refused with IOException, and
			// the directory stays dir.
			assertThrows(IOException.class, () -> plugin.setWorkingDir(dir.resolve("missing").toString()));
			assertThrows(IOException.class, () -> plugin.setWorkingDir(file.toString()));
		} finally {
			plugin.removeWorkingDirChangeListener(listener);
		}
		assertEquals(dir.toString(), plugin.workingDir());
		assertTrue(told.isEmpty());
	}

	@Test
	public void otherViewsOpenAndTheSourceProviderTellsTheVersion() throws Exception {
		IWorkbenchPage page = page();
		// Showing then hiding each view only proves that it can be created.
		page.hideView(page.showView("com.garrira.entityEditorView"));
		page.hideView(page.showView("com.garrira.modeEntitiesView"));
		IEvaluationService evaluation = PlatformUI.getWorkbench().getService(IEvaluationService.class);
		assertEquals("full", evaluation.getCurrentState().getVariable("garrira-plugin.version"));
	}
}
