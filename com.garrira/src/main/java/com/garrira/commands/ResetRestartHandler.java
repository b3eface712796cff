/*
 * Resets the IDE after a restart. It asks for confirmation, closes all editors, sets Plugin's
 * restore-defaults flag, then restarts the workbench. Plugin.stop later returns the stored working
 * directory to its default.
 */
package com.garrira.commands;

import com.garrira.Plugin;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class ResetRestartHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);

		boolean result = MessageDialog.openConfirm(window.getShell(), "Restore to defaults", "Are you sure you wish to reset the IDE on restart?");
		if (result) {
			// Prompts to save dirty editors; a cancel there cancels the reset and the restart.
			if (!window.getActivePage().closeAllEditors(true)) {
				return null;
			}
			// This must come before restart, because Plugin.stop reads the flag during shutdown.
			Plugin.getDefault().restoreDefaults();
			PlatformUI.getWorkbench().restart();
		}
		return null;
	}
}
