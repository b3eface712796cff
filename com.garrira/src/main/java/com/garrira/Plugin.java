package com.garrira;

import com.garrira.launching.AMPLErrorListener;
import com.garrira.launching.AMPLProcess;
import com.garrira.launching.SAMPLErrorListener;
import com.sun.jna.Platform;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.prefs.Preferences;

/**
 * The AMPL Eclipse IDE plug-in.
 * 
 */
public class Plugin extends AbstractUIPlugin {

	/** The plug-in identifier. */
	public static final String ID = "com.garrira";
	
	/** The plug-in singleton. */
	private static Plugin plugin;

	
	/** The directory of the plug-in. */
	private String pluginDir;

	private AMPLProcess amplProcess;
	
	/**
	 * Set by restoreDefaults(). When true, stop() resets the stored working directory to its
	 * default right after saving it.
	 */
	private boolean restoreDefaults = false;
	
	private static native String checkLic();
	
	/**
	 * Constructs the plug-in singleton.
	 * 
	 * @param pluginDirectory the location of the plug-in
	 */
	public Plugin(String pluginDirectory) {
		this.pluginDir = pluginDirectory;
	}
	
	/**
	 * Leaves pluginDir null so that start(Bundle) derives it from the bundle location.
	 */
	public Plugin() {
		this(null);
	}
	
	/**
	 * Gets the plug-in directory. 
	 * @return
	 */
	public final String pluginDir() {
		return pluginDir;
	}

	/**
	 * Gets the root directory of the IDE installation,
	 * the parent of the parent of the plug-in directory.
	 * 
	 * @return the root directory of the IDE installation
	 */
	public final String applicationDir() {
		// Example: a plug-in directory /opt/ide/plugins/com.garrira gives /opt/ide.
		return new File(pluginDir).getParentFile().getParent();
	}

	/**
	 * Gets the AMPL process.
	 * @return the AMPL process
	 */
	public synchronized AMPLProcess amplProcess() {
		return amplProcess;
	}
	

	
	/**
	 * Gets the "ampl" folder inside the IDE installation directory.
	 */
	public final String getEnvPathAMPLFolder() {
		return new File(applicationDir(), "ampl").toString();
	}
		
	private String workingDir;
	private ListenerList workingDirListeners = new ListenerList();
	public static final String STORE_CURRDIR = "CurrentDirectory";
	public static final String ENV_PATH ="EnvironmentPath";
	
	/**
	 * Gets the system environment with the configured search directories
	 * appended to the path.
	 */
	public final Map<String, String> getEnvironment() {
		// Copied because System.getenv() returns an unmodifiable map.
		Map<String, String> env = new HashMap<>(System.getenv());
		// HashMap lookups are case-sensitive, so the key must match the platform's spelling.
		String pathEnv= Platform.isWindows()? "Path" : "PATH";
		String path = env.get(pathEnv);
		Preferences cScope = ConfigurationScope.INSTANCE.getNode(ID);
		Preferences dScope = DefaultScope.INSTANCE.getNode(ID);
		String defVal = dScope.get(ENV_PATH, "");
		// The configuration-scope value wins, then the default-scope value, then an empty string.
		String searchDirs = cScope.get(ENV_PATH, defVal);
		if (path != null) {
			// Search directories are appended, so existing PATH entries are found first. Example:
			// /usr/bin and /opt/solvers give /usr/bin:/opt/solvers.
			env.put(pathEnv, path + System.getProperty("path.separator") + searchDirs);
		} else {
			env.put(pathEnv, searchDirs);
		}
		env.put("prompt1", "");
		return env;
		}

	void start(Bundle b) throws Exception {
		// Runs only when no directory was given to the constructor. The bundle root is converted
		// to a file URL.
		if (pluginDir == null) {
		    URL locationURL = FileLocator.find(b, new Path(""), null);
		    String dir = FileLocator.toFileURL(locationURL).getFile();
			pluginDir = new Path(dir).toString();
		}
		workingDir = getPreferenceStore().getString(STORE_CURRDIR);
		// Only a path that does not exist falls back to the default. A malformed stored value
		// makes Paths.get throw.
		if(!Files.exists(Paths.get(workingDir))) {
			workingDir = getPreferenceStore().getDefaultString(STORE_CURRDIR);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Must come before start(Bundle): reading the preference store can run
		// WorkingDirInitializer, which calls getDefault().
		plugin = this;
		start(getBundle());
	}
	
	/**
	 * Stops the current process and saves the working directory, then starts a new process. A
	 * failed stop is reported but does not block the restart. Returns null if the start fails.
	 */
	public synchronized AMPLProcess restartAMPL() {
		try {
			stop();
		} catch (Exception e) {
			report(Messages.Plugin_Error, Messages.Plugin_FailedToStartAMPL, e);
		}
		openAMPLConsole();
		return amplProcess;
	}
	
	/**
	 * Opens a console to display the process.
	 */
	@SuppressWarnings("restriction")
	private boolean openConsole(final IProcess p) {
		if (p == null) {
			return false;
		}
		Display display = Display.getCurrent();
		if (display == null) {
			display = Display.getDefault();
		}
		// syncExec runs the view lookup on the UI thread and blocks the caller until it finishes.
		display.syncExec(
				new Runnable() {
					public void run() {
						IWorkbenchWindow window = getWorkbench().getActiveWorkbenchWindow();
						try {
							IConsoleView view = (IConsoleView) window.getActivePage().showView(IConsoleConstants.ID_CONSOLE_VIEW);
							// The cast requires p to be an AMPLProcess.
							view.display(((AMPLProcess)p).getConsole());
						} catch (PartInitException e) {
							report(e); 
						}
					}
				});

		return true;
	}
	
	/** Start AMPL, creating an amplProcess attribute in the process, and
	  * attach the error listener to its console. 
	  */
	public synchronized void openAMPLConsole() {
		// A live process is kept as it is, so repeated calls never start a second one.
		if(amplProcess != null && !amplProcess.isTerminated())
			return;
		try {
			// A process that ended on its own still holds its working-directory listener.
			if(amplProcess != null)
				amplProcess.stop();
			amplProcess = AMPLProcess.start(this, null/*command*/);
			IConsole console = amplProcess.getConsole();
			if(console == null)
				return;
			// The error listener can only attach to text consoles. Other console types run without
			// it.
			if(! (console instanceof TextConsole))
				return;
			TextConsole tc = (TextConsole) console;
			tc.addPatternMatchListener( new AMPLErrorListener(amplProcess.workingDir()));
			tc.addPatternMatchListener(new SAMPLErrorListener(amplProcess.workingDir()));
		} catch (Exception e) {
			report(Messages.Plugin_Error, Messages.Plugin_FailedToStartAMPL, e);
		}
	}
	
	/**
	 * stop AMPL together with its subprocesses
	 * @throws Exception 
	 */
	synchronized void stop() throws Exception {
		if (amplProcess != null) {
			// If stopping throws, the working directory is not saved either.
			amplProcess.stop();
			amplProcess = null;
		}
		// Saved first and then reset when restoreDefaults() was called, so the reset wins.
		getPreferenceStore().setValue(STORE_CURRDIR, workingDir);
		if (restoreDefaults) {
			getPreferenceStore().setToDefault(STORE_CURRDIR);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		try {
			stop();
		} finally {
			plugin = null;
			super.stop(context);
		}
	}
	
	public static Plugin getDefault()  {
		return plugin;
	}

	
	/**
	 * Reports an error message to the user.
	 * @param message an error message
	 */
	public void report(final String title, final String message, final Exception e) {
		// syncExec plus the modal dialog blocks the caller until the user closes it.
		Display.getDefault().syncExec(
				new Runnable() {
					public void run() {
						// Shows the message of the direct cause, or of e itself when there is
						// none.
						Throwable cause =e.getCause();
						if(cause==null) {
							cause=e;
						}
						IStatus status = new Status(IStatus.ERROR, ID, cause.getMessage(), e);
						ErrorDialog.openError(null, title, message, status);
					}
				});
	}
	
	/**
	 * Reports an error message to the user.
	 * @param e the exception to report
	 */
	public void report(Exception e) {
		report(Messages.Plugin_Error, e.getMessage(), e);
	}

	/**
	 * Gets the current working directory.
	 * @return the current working directory
	 */
	public String workingDir() {
		return workingDir;
	}
	
	/**
	 * set working Directory
	 * @param dir
	 * @throws IOException
	 */
	public void setWorkingDir(String dir) throws IOException {
		File temp = new File(dir);
		// Listeners are notified only for a readable directory. Otherwise the working directory
		// stays unchanged.
		if (temp.canRead() && temp.isDirectory()) {
			workingDir = dir;
			// Listeners are called synchronously on the caller's thread.
			for (Object listener:workingDirListeners.getListeners()) {
				((IWorkingDirChangeListener)listener).workingDirChanged(dir);
			}
		} else throw new IOException("Cannot access directory - " + dir);
	}
	
	/** 
	 * Add a listener that will be called whenever the
	 * current working directory changes.
	 */
	public void addWorkingDirChangeListener (IWorkingDirChangeListener listener) {
		// Adding a listener that is already registered has no effect.
		workingDirListeners.add(listener);
	}
	
	/**
	 * Remove a current-working-directory change listener.
	 */
	public void removeWorkingDirChangeListener (IWorkingDirChangeListener listener) {
		workingDirListeners.remove(listener);
	}
	
	public boolean sendAMPLCommand(String command) {
		// Returns false when no process exists. A terminated process that has not been cleared
		// still receives the call.
		// Read once, since another thread may restart or stop the process meanwhile.
		AMPLProcess process = amplProcess;
		if (process != null) {
	        return process.sendAMPLCommand(command);
		}
		return false;
	}
	
	public void restoreDefaults () {
		// Takes effect at the next stop(), which saves and then resets the stored working
		// directory.
		restoreDefaults =true;
	}
}
