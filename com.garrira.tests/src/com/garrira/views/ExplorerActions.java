package com.garrira.views;

import static com.garrira.UserActions.page;
import static com.garrira.UserActions.waitUntil;

import com.garrira.Plugin;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.TreeItem;

/** The current directory explorer as the tests use it. */
public final class ExplorerActions {
	private ExplorerActions() {
	}

	/** Shows the explorer on the directory, as its new working directory. */
	public static CDEView explorer(Path dir) throws Exception {
		CDEView view = (CDEView) page().showView(CDEView.ID);
		Plugin.getDefault().setWorkingDir(dir.toString());
		waitUntil("the explorer on " + dir, () -> view.text.getText().equals(dir.toString()));
		return view;
	}

	public static List<String> labels(CDEView view) {
		List<String> labels = new ArrayList<>();
		for (TreeItem item : view.treeViewer.getTree().getItems())
			labels.add(item.getText());
		return labels;
	}

	/** Selects the item of that name in the active explorer. */
	public static void select(CDEView view, String name) {
		for (TreeItem item : view.treeViewer.getTree().getItems()) {
			if (item.getText().equals(name))
				view.treeViewer.setSelection(new StructuredSelection(item.getData()), true);
		}
		page().activate(view);
	}
}
