/*
 * Shows a directory tree rooted at the plugin's working directory, with a text field above it
 * holding the root path. Navigation (double-clicking a folder, Backspace, Enter in the text field,
 * or the up-directory command) calls Plugin.setWorkingDir rather than touching the tree. The view
 * re-roots when the working-dir listener registered in init reports a change, posting setRoot to
 * the UI thread. A refresh listener and two command handlers call refresh and goUpOneDirectory.
 * init and createHandlers register them, and dispose removes each one.
 */
package com.garrira.views;

import com.garrira.IWorkingDirChangeListener;
import com.garrira.Plugin;
import com.garrira.commands.internal.CommandsWithRefresh;
import com.garrira.commands.internal.IRefreshViewsListener;
import com.garrira.views.internal.CDEContentProvider;
import com.garrira.views.internal.CDELabelProvider;
import com.garrira.views.internal.CDEModel.CDEResource;
import com.garrira.views.internal.CDEModel.FolderFileSorter;
import com.garrira.views.internal.RootChangeAction;
import com.sun.jna.Platform;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.InvalidPathException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ViewPart;

public class CDEView extends ViewPart {
	public static final String ID = "com.garrira.CurrDirExplorer";
	protected TreeViewer treeViewer;
	protected Text text;
	/**
	 * Current root of the tree. It is read by the text field listeners, goUpOneDirectory and
	 * getSelectedDir, and is replaced in this class only by setRoot.
	 */
	protected CDEResource root;
	private Action changeRoot;
	protected ViewerSorter folderFileSorter;
	private IWorkingDirChangeListener workingDirListener;
	private IRefreshViewsListener refreshListener;
	/**
	 * Handler activations are kept so dispose can deactivate exactly what createHandlers
	 * activated.
	 */
	private IHandlerActivation refreshActivation, upDirActivation;

	@Override
	public void createPartControl(Composite parent) {
		Composite cdeview = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 2;
		cdeview.setLayout(layout);

		text = new Text(cdeview, SWT.BORDER | SWT.SINGLE);
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		text.setLayoutData(layoutData);

		treeViewer = new TreeViewer(cdeview);
		treeViewer.setContentProvider(new CDEContentProvider());
		treeViewer.setLabelProvider(new CDELabelProvider());
		treeViewer.setUseHashlookup(true);

		layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.verticalAlignment = GridData.FILL;
		treeViewer.getControl().setLayoutData(layoutData);

		getSite().setSelectionProvider(treeViewer);

		// createActions has to run before createToolbar, which adds the changeRoot action that
		// createActions builds. setRoot comes last because it needs both the tree and the text
		// field.
		addListeners();
		initSorters();
		createActions();
		createContextMenu();
		createToolbar();
		createHandlers();

		setRoot(Plugin.getDefault().workingDir());
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		Plugin.getDefault().addWorkingDirChangeListener(
				workingDirListener = new IWorkingDirChangeListener() {
					public void workingDirChanged(final String dir) {
						// The listener may be called off the UI thread, so setRoot, which touches
						// widgets, is posted to the display with asyncExec instead of being run
						// directly.
						Display display = Display.getCurrent();
						if (display == null) {
							display = Display.getDefault();
						}
						display.asyncExec(new Runnable() {
							public void run() {
								setRoot(dir);
							}
						});
					}
				});
		CommandsWithRefresh.addRefreshViewListener(refreshListener = new IRefreshViewsListener() {
			public void requireRefresh() {
				refresh();
			}
		});
	}

	@Override
	public void dispose() {
		// What init and createHandlers registered goes with the view.
		Plugin.getDefault().removeWorkingDirChangeListener(workingDirListener);
		CommandsWithRefresh.removeRefreshViewListener(refreshListener);
		IHandlerService handlerService = PlatformUI
				.getWorkbench().getService(IHandlerService.class);
		handlerService.deactivateHandler(refreshActivation);
		handlerService.deactivateHandler(upDirActivation);
		super.dispose();
	}

	/**
	 * If CDEResource rejects the directory with InvalidPathException, an error dialog is shown and
	 * the previous root, tree input and text stay as they were.
	 */
	private void setRoot(String dir) {
		try {
			root = new CDEResource(dir);
			treeViewer.setInput(root);
			text.setText(root.getPath());
		} catch (InvalidPathException e) {
			MessageDialog.openError(getSite().getShell(), "Error!",
					"Invalid Directory: '" + dir + "'");
		}
	}

	private void createActions() {
		changeRoot = new RootChangeAction(this);
	}

	private void createToolbar() {
		IToolBarManager mgr = getViewSite().getActionBars().getToolBarManager();
		// The change-root action is added to the toolbar only on Windows; on other platforms it is
		// created but not shown.
		if (Platform.isWindows()) {
			mgr.add(changeRoot);
		}
	}

	private void createHandlers() {
		IHandlerService handlerService = PlatformUI
				.getWorkbench().getService(IHandlerService.class);
		IHandler refreshHandler = new AbstractHandler() {
			@Override
			public Object execute(ExecutionEvent event)
					throws ExecutionException {
				refresh();
				return null;
			}
		};
		// Binds the refresh and up-directory commands to this view's methods through the workbench
		// handler service.
		refreshActivation = handlerService.activateHandler(
				"com.garrira.cde.refresh", refreshHandler);
		IHandler upDirHandler = new AbstractHandler() {
			@Override
			public Object execute(ExecutionEvent event)
					throws ExecutionException {
				goUpOneDirectory();
				return null;
			}
		};
		upDirActivation = handlerService.activateHandler(
				"com.garrira.cde.updir", upDirHandler);
	}

	private void initSorters() {
		folderFileSorter = new FolderFileSorter();
		treeViewer.setSorter(folderFileSorter);
	}

	private void createContextMenu() {
		MenuManager menuMgr = new MenuManager();
		Menu menu = menuMgr.createContextMenu(treeViewer.getTree());
		treeViewer.getTree().setMenu(menu);
		getSite().registerContextMenu(menuMgr, this.treeViewer);
	}

	protected void goUpOneDirectory() {
		// Without a parent directory the call does nothing. An IOException from setWorkingDir is
		// only printed.
		if (root.hasParentDir()) {
			try {
				Plugin.getDefault().setWorkingDir(root.rootParentDir());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void addListeners() {
		treeViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				if (event.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection selection = (IStructuredSelection) event
							.getSelection();
					Object selectedObject = selection.getFirstElement();
					if (selectedObject instanceof CDEResource)
						openElement((CDEResource) selectedObject);
				}
			}
		});
		treeViewer.getTree().addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Only the tree listens for Backspace, so editing the path field is unaffected.
				if (e.keyCode == SWT.BS) {
					goUpOneDirectory();
				}
			}
		});
		text.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Losing focus discards unconfirmed typing by restoring the current root path;
				// only Enter applies a new path.
				text.setText(root.getPath());
			}
		});
		text.addListener(SWT.Traverse, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Enter asks the plugin to switch directories. On IOException the field is reset
				// to the root path and selected so it can be retyped.
				if (event.detail == SWT.TRAVERSE_RETURN) {
					String dir = text.getText();
					try {
						Plugin.getDefault().setWorkingDir(dir);
					} catch (IOException e) {
						MessageDialog.openError(getSite().getShell(), "Error!",
								"Invalid Directory: '" + dir + "'");
						text.setText(root.getPath());
						text.selectAll();
					}
				}
			}
		});
	}

	protected void openElement(CDEResource element) {
		// Files are re-checked on disk through EFS, and an editor opens only if the path exists
		// and is not a directory; otherwise nothing happens. A directory becomes the new working
		// directory instead.
		if (!element.isDirectory()) {
			IFileStore fileStore = EFS.getLocalFileSystem().getStore(
					new Path(element.getPath()));
			if (!fileStore.fetchInfo().isDirectory()
					&& fileStore.fetchInfo().exists()) {
				IWorkbenchPage page = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage();
				try {
					IDE.openEditorOnFileStore(page, fileStore);
				} catch (PartInitException e) {
					MessageDialog.openError(getSite().getShell(), "Error!", e.getMessage());
				}
			}
		} else {
			try {
				Plugin.getDefault().setWorkingDir(element.getPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public ImageDescriptor getImageDescriptor(String relativePath) {
		// Resolves relativePath under icons/ at the bundle root, so "folder.gif" gives
		// <bundle>/icons/folder.gif. A malformed URL yields the missing-image descriptor instead
		// of an exception.
		String iconPath = "icons/";
		try {
			URL installURL = Plugin.getDefault().getBundle().getEntry("/");
			URL url = new URL(installURL, iconPath + relativePath);
			return ImageDescriptor.createFromURL(url);
		} catch (MalformedURLException e) {
			return ImageDescriptor.getMissingImageDescriptor();
		}
	}

	protected void refresh() {
		// Redraw is off while the tree is rebuilt, so the collapse and re-expansion do not
		// flicker. The expanded elements and paths are captured before the refresh and reapplied
		// after it. Restoring them relies on the refreshed elements comparing equal to the
		// captured ones, since the viewer uses hash lookup.
		this.treeViewer.getControl().setRedraw(false);
		Object[] expandedElements = this.treeViewer.getExpandedElements();
		TreePath[] treePaths = this.treeViewer.getExpandedTreePaths();
		this.treeViewer.refresh();
		// Restore expanded elements and tree paths
		this.treeViewer.setExpandedElements(expandedElements);
		this.treeViewer.setExpandedTreePaths(treePaths);
		this.treeViewer.getControl().setRedraw(true);
	}

	@Override
	public void setFocus() {
		treeViewer.getControl().setFocus();
	}

	public java.nio.file.Path getSelectedDir() {
		// Returns the selected folder, or for a selected file its parent folder, falling back to
		// the root folder when the file has no parent. It returns null when nothing is selected or
		// the selection is not a CDEResource.
		java.nio.file.Path path = null;
		IStructuredSelection selection = (IStructuredSelection) treeViewer
				.getSelection();
		Object selectedObject = selection.getFirstElement();
		if (selectedObject instanceof CDEResource) {
			CDEResource element = (CDEResource) selectedObject;
			if (element.isDirectory())
				path = element.getFile();
			else {
				path = element.getParentDir();
				if (path == null)
					path = root.getFile();
			}
		}
		return path;
	}
}
