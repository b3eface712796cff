package com.garrira.launching;

import com.garrira.IWorkingDirChangeListener;
import com.garrira.Plugin;
import com.garrira.console.AMPLConsole;
import com.sun.jna.Platform;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.eclipse.debug.core.model.RuntimeProcess;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.osgi.service.prefs.Preferences;

import sampl.Util;

/**
 * Wraps the AMPL interpreter and owns the console that shows its output; the platform subclasses
 * decide how an interrupt is delivered.
 */
public class AMPLProcess extends RuntimeProcess {
    static final String PLUGIN_DIR_ATTR = "com.garrira.PluginDir";
    static final String PROMPT = "ampl: ";

    private String workingDir;
    private static AMPLConsole console;
    private ListenerList processTerminatedList = new ListenerList();

    private IWorkingDirChangeListener listener;

    private void initWorkingDir(Plugin p) {
        listener = new IWorkingDirChangeListener() {
            public void workingDirChanged(String dir) {
                // A null directory is ignored, so AMPL and workingDir both stay as they were.
                if (dir == null)
                    return;

                // Actually change the directory.
                console.sendSystemCommand("cd " + Util.quote(dir) + ";");
                // This is recorded only after the cd has been sent, so workingDir() follows what
                // AMPL was told.
                workingDir = dir;
            }
        };
        p.addWorkingDirChangeListener(listener);
        // Starts from the plugin's current directory; later changes arrive through the listener.
        workingDir = p.workingDir();
    }

    AMPLProcess(ILaunch launch, Process process, String name) {
        super(launch, process, name, null);
        console = new AMPLConsole(this, "AMPL", null);
        ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { console });
    }

    public static AMPLProcess start(Plugin plugin, IStreamListener sl)
            throws IOException, CoreException {
        // Get default AMPL path from plugin preferences.
        Preferences preferences = ConfigurationScope.INSTANCE
                .getNode(Plugin.ID);
        String defaultValue = DefaultScope.INSTANCE.getNode(Plugin.ID)
                .get(Plugin.ENV_PATH, "");
        // The configuration-scope setting wins, with the default-scope value, or "" if there is
        // none, as the fallback.
        String paths = preferences.get(Plugin.ENV_PATH, defaultValue);
        String[] splits = Pattern.compile(File.pathSeparator, Pattern.LITERAL)
                .split(paths);

        // Search through for AMPL binary.
        File ampl = new File("ampl");
        // The first directory that holds the binary wins. If none does, the bare name "ampl" is
        // left for the system path search to resolve.
        for (String path : splits) {
            File file = new File(path, Platform.isWindows() ? "ampl.exe"
                    : "ampl");
            if (file.exists()) {
                ampl = file;
                break;
            }
        }

        // Use ProcessBuilder to set ENV vars and working dir.
        ProcessBuilder pb = new ProcessBuilder(ampl.toString(), "-b4");
        pb.directory(new File(Plugin.getDefault().workingDir()));
        // Errors are merged into standard output so the console and its pattern listeners see a
        // single stream.
        pb.redirectErrorStream(true);
        pb.environment().putAll(plugin.getEnvironment());

        // Create new AMPL launch.
        ILaunchManager launchMgr = DebugPlugin.getDefault().getLaunchManager();
        ILaunchConfigurationType configType = launchMgr
                .getLaunchConfigurationType(LaunchDelegate.AMPL_ID);
        ILaunchConfigurationWorkingCopy config = configType.newInstance(null,
                "main");
        ILaunch launch = config.launch(ILaunchManager.RUN_MODE, null);

        // AMPL Plugin dir for commands like: 'model $amplplugin/foo.mod'.
        launch.setAttribute(PLUGIN_DIR_ATTR, plugin.pluginDir());
        AMPLProcess p;
        String name = "";
        if (Platform.isWindows())
            p = new WindowsAMPLProcess(launch, pb, name);
        else
            p = new UnixAMPLProcess(launch, pb, name);

        // Drops the standard process console for this launch, so the console added in the
        // constructor is the only one shown. The platform creates that console in a job, which
        // removes it again once the launch is no longer registered.
        launchMgr.removeLaunch(launch);

        // Needs the console to exist already, since the listener sends its cd commands through it.
        p.initWorkingDir(plugin);

        // Change the PS1 (prompt).
        IStreamsProxy proxy = p.getStreamsProxy();
        // The listener is added before the prompt command is written, so it also sees the reply to
        // it.
        if (sl != null)
            proxy.getOutputStreamMonitor().addListener(sl);

        // Fixes the prompt to PROMPT, which the Unix subclass and the launch prompt listener match
        // exactly.
        proxy.write("option prompt1 'ampl: ';\n");

        return p;
    }

    public void stop() throws DebugException {
        if (canTerminate()) {
            // Because the list is cleared first, terminate listeners are not told when the process
            // is stopped through this method.
            processTerminatedList.clear();
            // Try hard! Have a second go.
            terminate();
            terminate();
        } else {
            // Actually terminate the AMPL process.
            super.terminate();
        }

        // Remove our working directory listener.
        if (listener != null) {
            Plugin.getDefault().removeWorkingDirChangeListener(listener);
        }
    }

    public String workingDir() {
        return workingDir;
    }

    public IConsole getConsole() {
        return console;
    }

    /**
     * Sends the given command to AMPL's stdio
     * 
     * @param command
     *            to send (should not contain newline characters)
     * @returns true iff actually sent the command. that is, if the console
     *          is available
     */
    public boolean sendAMPLCommand(String command) {
        // Returns false without sending anything when no console exists.
        if (console != null) {
            console.typeAndSendUICommand(command);
            return true;
        } else {
            return false;
        }
    }

    public void addAMPLProcTermListener(IAMPLProcessTerminateListener listener) {
        processTerminatedList.add(listener);
    }

    public void removeAMPLProcTermListener(
            IAMPLProcessTerminateListener listener) {
        processTerminatedList.remove(listener);
    }

    private void notifyTerminateListeners() {
        for (Object listener : processTerminatedList.getListeners()) {
            ((IAMPLProcessTerminateListener) listener)
                    .amplProcessTerminated();
        }
    }

    @Override
    protected void fireTerminateEvent() {
        // Listeners run only after the debug framework's own terminate event.
        super.fireTerminateEvent();
        notifyTerminateListeners();
    }
}
