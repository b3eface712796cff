package com.garrira.commands;

import com.garrira.commands.internal.CommandsWithRefresh;
import com.garrira.views.internal.CDEModel.CDEResource;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Create a command handler which opens the rename dialog for the file selected in the
 * {@link com.garrira.views.CDEView}, then refreshes the views.
 */
public class RenameCDEHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Object element = ((IStructuredSelection) HandlerUtil.getCurrentSelectionChecked(event)).getFirstElement();
		if (element instanceof CDEResource) {
			new RenameDialog(HandlerUtil.getActiveShell(event), ((CDEResource) element).getFile()).open();
			CommandsWithRefresh.globalRefresh();
		}
		return null;
	}

}
