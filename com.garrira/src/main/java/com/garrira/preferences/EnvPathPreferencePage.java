/*
 * Preference page that edits the plugin's ENV_PATH setting as a list of directories. The list is
 * filled from the configuration-scope value, or from the default-scope value when none is saved,
 * split on the system path separator. Add and Remove change only the list widget. Nothing is
 * written until performOk joins the items and flushes them to the configuration scope.
 * performDefaults reloads the default-scope entries into the list without saving.
 */
package com.garrira.preferences;

import com.garrira.Plugin;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class EnvPathPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {
	/**
	 * Holds the working copy of the path entries; it is created in createContents and read back in
	 * performOk.
	 */
	private List list;

	public void init(IWorkbench workbench) {
		setPreferenceStore(new ScopedPreferenceStore(
				ConfigurationScope.INSTANCE, Plugin.ID));
	}

	/**
	 * Lays out a two-column grid: the list fills the first column, the Add/Remove column sits
	 * beside it, and the warning label spans both columns beneath them.
	 */
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));

		list = new List(composite, SWT.SINGLE | SWT.BORDER
				| SWT.V_SCROLL);
		list.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true));
		initList();

		createFileButtons(composite);

		Label label = new Label(composite, SWT.NONE);
		label.setText("Warning! AMPL IDE must be restarted in order for any changes to take effect.");
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);
		return composite;
	}

	private void initList() {
		Preferences userSettings = ConfigurationScope.INSTANCE
				.getNode(Plugin.ID);
		String defaultValue = DefaultScope.INSTANCE.getNode(Plugin.ID)
				.get(Plugin.ENV_PATH, "");
		String values = userSettings.get(Plugin.ENV_PATH,
				defaultValue);
		// String.split drops trailing empty strings, so the trailing separator that performOk
		// writes adds no blank entry: "a:b:" gives [a, b]. An empty stored value still yields one
		// empty entry.
		String[] individualValues = values.split(System
				.getProperty("path.separator"));
		for (int i = 0; i < individualValues.length; i++) {
			list.add(individualValues[i]);
		}
	}

	private void createFileButtons(Composite parent) {
		Composite fileButtons = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		fileButtons.setLayout(layout);
		fileButtons.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false,
				true));

		Button addButton = new Button(fileButtons, SWT.PUSH);
		addButton.setText("Add");
		addButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dlg = new DirectoryDialog(getShell());
				dlg.setText("Add Folder to Path");
				dlg.setMessage("Select a directory:");
				// open returns null when the dialog is cancelled. A chosen directory is appended
				// even if it is already listed.
				String dir = dlg.open();
				if (dir != null) {
					list.add(dir);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		Button removeButton = new Button(fileButtons, SWT.PUSH);
		removeButton.setText("Remove");
		removeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		removeButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// getSelectionIndex is -1 when nothing is selected, so the button then does
				// nothing.
				int index = list.getSelectionIndex();
				if (index >= 0)
					list.remove(index);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	@Override
	protected void performDefaults() {
		// Clears the list before reloading so entries are replaced, not appended. The change stays
		// only in the widget until OK is pressed.
		list.removeAll();
		String defaultValue = DefaultScope.INSTANCE.getNode(Plugin.ID)
				.get(Plugin.ENV_PATH, "");
		String[] individualValues = defaultValue.split(System
				.getProperty("path.separator"));
		if (individualValues.length != 0) {
			for (int i = 0; i < individualValues.length; i++) {
				list.add(individualValues[i]);
			}
		}
		super.performDefaults();
	}

	@Override
	public boolean performOk() {
		Preferences userSettings = ConfigurationScope.INSTANCE
				.getNode(Plugin.ID);
		// Every item is followed by the separator, so [a, b] is stored as "a:b:" on Unix and an
		// empty list is stored as the empty string.
		String[] values = list.getItems();
		String mergedValue = "";
		for (int i = 0; i < values.length; i++) {
			mergedValue += values[i]
					+ System.getProperty("path.separator");
		}
		userSettings.put(Plugin.ENV_PATH, mergedValue);
		try {
			// flush persists the configuration node. A BackingStoreException is only printed, and
			// the method still returns super.performOk()'s result.
			userSettings.flush();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
		return super.performOk();
	}
}
