/*
 * Sends an AMPL command naming the file shown in the active editor. The command word comes from
 * the command's parameter. The editor input's URI is turned into a file path, and only if
 * CDEResource classifies it as an AMPL file does Plugin forward the line to the running AMPL
 * process.
 */
package com.garrira.commands;

import com.garrira.Plugin;
import com.garrira.views.internal.CDEModel.CDEResource;

import java.net.URI;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Create a command handler which takes the file of the active editor
 * and sends its location to AMPL model/data/solve command.
 *
 */
public class AMPLCommandEditorHandler extends AbstractHandler {
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Used word for word as the command's start: the value model and the file /home/u/diet.mod
		// give the line model '/home/u/diet.mod';
		String command = event.getParameter("com.garrira.commandType");
		IEditorPart editor=HandlerUtil.getActiveEditor(event);
		IEditorInput input = editor.getEditorInput();
		if(input!=null) {
			URI uriPath =  ((IURIEditorInput) input).getURI();
			try {
				// An InvalidPathException raised while turning the URI into a path leads to the
				// error dialog below.
				Path path = Paths.get(uriPath);
				CDEResource resource=new CDEResource(path.toString());
				if(resource.isAMPLFile()) {
					Path file = resource.getFile();
					// Files that are not AMPL files are skipped without a message, and the result
					// of sendAMPLCommand is not checked.
					Plugin.getDefault().sendAMPLCommand(command+" '"+file.toString()+"';");
				}
			} catch (InvalidPathException e) {
				MessageDialog.openError(HandlerUtil.getActiveWorkbenchWindow(event).getShell(),
						"AMPL Command", "Unable to execute this file in AMPL.");
			}
		}
		return null;
	}

}
