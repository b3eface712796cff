/*
 * Sends an AMPL command naming the file selected in the current directory explorer. The command
 * word comes from the command's parameter, and the path is appended in single quotes with a
 * closing semicolon before Plugin forwards the line to the running AMPL process.
 */
package com.garrira.commands;

import com.garrira.Plugin;
import com.garrira.views.internal.CDEModel.CDEResource;

import java.nio.file.Path;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Create a command handler which takes the selected file of the
 * {@link com.garrira.views.CDEView} and sends its location to AMPL model/data/solve command.
 * 
 */
public class AMPLCommandHandler extends AbstractHandler {


	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.
	 * commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		String command = event.getParameter("com.garrira.commandType");
		// The checked variant throws an ExecutionException when there is no current selection, so
		// the handler stops there.
		ISelection selection = HandlerUtil.getCurrentSelectionChecked(event);
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection strucSelection = (IStructuredSelection) selection;
			// Only the first element of the selection is used; any further selected files are
			// ignored.
			if (strucSelection.getFirstElement() instanceof CDEResource) {
				CDEResource element = (CDEResource) strucSelection
						.getFirstElement();
				if (element.isAMPLFile()) {
					Path file = element.getFile();
					// A selected folder or non-AMPL file sends nothing.
					Plugin.getDefault().sendAMPLCommand(
							command + " '" + file.toString() + "';");
				}
			}
		}
		return null;
	}

}
