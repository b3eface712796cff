package com.garrira.console;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.TextConsolePage;
import org.eclipse.ui.console.TextConsoleViewer;
import org.eclipse.ui.internal.console.FollowHyperlinkAction;

/**
 * A console page for the AMPL Console. Responsible for creating a custom
 * console viewer and returning a reasonable context menu.
 */

public class AMPLConsolePage extends TextConsolePage {

	private AMPLConsoleViewer viewer;

	public AMPLConsolePage(AMPLConsole console, IConsoleView view) {
		super(console, view);
	}

	@Override
	protected TextConsoleViewer createViewer(Composite parent) {
		// Kept so setEditable can reach the viewer; until this runs, setEditable does nothing.
		viewer = new AMPLConsoleViewer(parent, (AMPLConsole) getConsole());
		return viewer;
	}

	protected void setEditable(boolean editable) {
		if (viewer != null) {
			viewer.setEditable(editable);
		}
	}

	// Removes "Open File" from context menu which would interfere with console
	// clicking.

	@Override
	protected void contextMenuAboutToShow(IMenuManager menuManager) {
		// The default menu has to be built by the superclass before the hyperlink entries can be
		// found and removed.
		super.contextMenuAboutToShow(menuManager);

		IContributionItem[] items = menuManager.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof ActionContributionItem) {
				ActionContributionItem item = (ActionContributionItem) items[i];
				if (item.getAction() instanceof FollowHyperlinkAction) {
					menuManager.remove(items[i]);
				}
			}
		}
	}

}
