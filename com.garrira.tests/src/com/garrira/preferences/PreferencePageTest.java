/*
 * Opens the EnvPathPreferencePage in a non-blocking preference dialog, restores its defaults,
 * removes the first folder, applies the change, and checks the value then saved in the
 * configuration-scope node; the finally block closes the dialog and puts back the earlier setting.
 */
package com.garrira.preferences;

import static com.garrira.UserActions.controls;
import static com.garrira.UserActions.page;
import static com.garrira.UserActions.press;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garrira.Plugin;

import java.io.File;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;
import org.osgi.service.prefs.Preferences;

/** The search path preference page. */
public class PreferencePageTest {

	@Test
	public void pageRestoresRemovesAndSavesSearchFolders() throws Exception {
		Preferences settings = ConfigurationScope.INSTANCE.getNode(Plugin.ID);
		// Kept so the finally block can put it back; an absent setting is written back as an empty
		// string.
		String before = settings.get(Plugin.ENV_PATH, null);
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(page().getWorkbenchWindow().getShell(),
				"com.garrira.preferences.EnvPathPreferencePage", null, null);
		// Without this, open() would block until the dialog closed, and the test could not drive
		// the page.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			Composite page = (Composite) ((EnvPathPreferencePage) dialog.getSelectedPage()).getControl().getParent();
			List list = controls(page, List.class).get(0);
			press(page, "Restore Defaults");
			String[] defaults = DefaultScope.INSTANCE.getNode(Plugin.ID).get(Plugin.ENV_PATH, "").split(File.pathSeparator);
			assertArrayEquals(defaults, list.getItems());
			list.select(0);
			press(page, "Remove");
			// Only defaults[1] is expected, so this check passes only when the default path splits
			// into exactly two folders.
			assertArrayEquals(new String[] { defaults[1] }, list.getItems());
			press(dialog.getShell(), "Apply and Close");
			// The saved value ends with a separator: a single remaining folder x is saved as x
			// followed by File.pathSeparator.
			assertEquals(defaults[1] + File.pathSeparator, settings.get(Plugin.ENV_PATH, null));
		} finally {
			dialog.close();
			settings.put(Plugin.ENV_PATH, before == null ? "" : before);
		}
	}
}
