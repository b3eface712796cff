package com.garrira;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
Set the default value of the current working directory in the preference store to the user's home directory.
 *
 */
public class WorkingDirInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		// Requires the plug-in singleton to be set. Plugin.start assigns it before reading the
		// preference store.
		IPreferenceStore store = Plugin.getDefault().getPreferenceStore();
		store.setDefault(Plugin.STORE_CURRDIR, System.getProperty("user.home"));
	}

}
