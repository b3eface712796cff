/*
 * Toolbar drop-down action whose menu lists the readable filesystem roots. Choosing a root first
 * stores the current working directory as the remembered directory of its own root, when that
 * differs from the chosen root. It then switches the plugin's working directory to the directory
 * remembered for the chosen root. One FileSystemRoots instance, created in the constructor, holds
 * these remembered directories for all menu entries.
 */
package com.garrira.views.internal;

import com.garrira.Plugin;
import com.garrira.views.CDEView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public class RootChangeAction extends Action implements IMenuCreator {
	private Menu menu;
	private FileSystemRoots rootDirs;
	
	public RootChangeAction(CDEView view) {
		super("Change Root", AS_DROP_DOWN_MENU);
		setImageDescriptor(view.getImageDescriptor("tree_mode.gif"));
		rootDirs = new FileSystemRoots();
		setMenuCreator(this);
	}

	public void dispose() {
		disposeMenu();
	}

	void disposeMenu() {
		if (menu != null) {
			menu.dispose();
		}
	}

	public Menu getMenu(Control parent) {
		// The menu is rebuilt on every call, disposing the previous one, so roots added or removed
		// since then show up.
		disposeMenu();
		menu = new Menu(parent);
		List<Path> roots = rootDirs.listRoots();
		for (Path root : roots) {
			RootAction rootAct = new RootAction(root);
			addActionToMenu(menu, rootAct);
		}
		return menu;
	}

	public Menu getMenu(Menu parent) {
		// Returning null means this action offers no cascading submenu form.
		return null;
	}
	
	protected void addActionToMenu(Menu parent, Action action) {
		ActionContributionItem item = new ActionContributionItem(action);
		// Index -1 appends the item after any existing ones.
		item.fill(parent, -1);
	}
	
	private class RootAction extends Action {
		private Path rootCurrDir;
		
		public RootAction(Path root) {
			super(root.toString());
			rootCurrDir = root;
		}

		public void run() {
			Path prevCurrDir;
			try {
				prevCurrDir = Paths.get(Plugin.getDefault().workingDir());
				// if the prev current dir was not in the selected root
				// then update the dir in root dirs
				if (!Files.isSameFile(rootCurrDir, prevCurrDir.getRoot())) {
					rootDirs.updateRootCurrDir(prevCurrDir);
				}
				// Set cwd to cwd of selected root
				Plugin.getDefault().setWorkingDir(rootDirs.getRootCurrDir(rootCurrDir.getRoot()).toString());
			} catch (IOException e) {
				Plugin.getDefault().report(e);
			}
		}
	}
}
