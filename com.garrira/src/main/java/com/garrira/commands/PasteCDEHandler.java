/*
 * Pastes the file paths held on the system clipboard into the directory selected in the current
 * directory explorer. Each path is copied under its own file name. A failure on one file shows a
 * dialog and the loop moves on to the next; after the loop the views are refreshed.
 */
package com.garrira.commands;

import com.garrira.commands.internal.CommandsWithRefresh;
import com.garrira.views.CDEView;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Create a command handler which pastes files from the clipboard to the
 * currently chosen directory.
 */
public class PasteCDEHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
		IViewPart view = window.getActivePage().findView(
				CDEView.ID);
		Path directory = null;
		if (view instanceof CDEView) {
			directory = ((CDEView) view).getSelectedDir();
		}
		FileTransfer fileTransfer = FileTransfer.getInstance();
		// Display.getCurrent is null when called off the UI thread, and the handler then returns
		// without pasting or showing any dialog.
		Display display = Display.getCurrent();
		if (display == null) {
			return null;
		}
		Clipboard clipboard = new Clipboard(display);
		// Null when the clipboard holds no file list, which leads to the error dialog below, as
		// does a closed explorer or one with nothing selected.
		String[] fileData = (String[]) clipboard.getContents(fileTransfer);
		// The file list has already been read into fileData, so the clipboard can be released
		// before copying starts.
		clipboard.dispose();
		if (fileData != null && directory != null) {
			for (int i = 0; i < fileData.length; i++) {
				try {
					Path fileToCopy = Paths.get(fileData[i]);
					// The name is kept: /tmp/a.mod pasted into /home/u/m becomes /home/u/m/a.mod.
					// With NOFOLLOW_LINKS, a symbolic link is copied as a link. A directory is
					// copied as an empty directory without its entries.
					Files.copy(fileToCopy, directory.resolve(fileToCopy.getFileName()),LinkOption.NOFOLLOW_LINKS);
				} catch (FileAlreadyExistsException e) {
					MessageDialog.openError(HandlerUtil
							.getActiveWorkbenchWindow(event).getShell(), "Copy",
							"A file with the same name already exists in the target directory.");
				} catch (IOException e) {
					MessageDialog.openError(HandlerUtil
							.getActiveWorkbenchWindow(event).getShell(), "Copy",
							"Cannot copy " + fileData[i] + ": " + e.getMessage());
				}
			}
			// The refresh runs only after a copy attempt; the error branch below leaves the views
			// as they are.
			CommandsWithRefresh.globalRefresh();
		} else {
			MessageDialog
					.openError(HandlerUtil.getActiveWorkbenchWindow(event)
							.getShell(), "Paste",
							"Cannot paste the clipboard contents into the selected element");
		}
		return null;
	}

}
