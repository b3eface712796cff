/*
 * Opens NewFolderWizard seeded with the directory selected in the current directory explorer, then
 * refreshes the views once the wizard is closed.
 */
package com.garrira.commands;

import com.garrira.commands.internal.CommandsWithRefresh;
import com.garrira.views.CDEView;
import com.garrira.wizards.NewFolderWizard;

import java.nio.file.Path;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Create a handler to open a wizard to add a folder to currently selected directory.
 */
public class OpenNewFolderWizardHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
		IViewPart view = window.getActivePage().findView(CDEView.ID);
		Path directory = null;
		if(view instanceof CDEView) {
			// directory stays null when the explorer view is not open, and the wizard then
			// receives null.
			directory = ((CDEView) view).getSelectedDir();
		}
		WizardDialog wizard = new WizardDialog(window.getShell(), new NewFolderWizard(directory));
		// A wizard dialog blocks until it is closed, so the refresh below runs afterwards, whether
		// the wizard finished or was cancelled.
		wizard.open();
		CommandsWithRefresh.globalRefresh();
		return null;
	}
	
}
