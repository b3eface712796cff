/*
 * Sets the default-scope value of the plugin's ENV_PATH preference to two entries joined by the
 * platform path separator: the directory above the application directory, then the plugin's AMPL
 * folder. For example, /opt/app/bin gives "/opt/app:<folder>" on Unix.
 */
package com.garrira.preferences;

import com.garrira.Plugin;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.osgi.service.prefs.Preferences;

public class EnvPathInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		Preferences node = DefaultScope.INSTANCE.getNode(Plugin.ID);
		Path appDir = Paths.get(Plugin.getDefault().applicationDir());
		String parentAppDir = appDir.getParent().toString();
		String paths = parentAppDir + File.pathSeparatorChar + Plugin.getDefault().getEnvPathAMPLFolder();
		node.put(Plugin.ENV_PATH, paths);
	}

}
