package com.garrira;

import com.garrira.views.CDEView;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;
import org.eclipse.ui.console.IConsoleConstants;

/**
 * The GARRIRA perspective consists of the editor, the current directory explorer view, and the console.
 * @see com.garrira.views.CDEView
 * @see Plugin
 */
public class Perspective implements IPerspectiveFactory {

	/**
	 * The identifier of the GARRIRA perspective 
	 * (value <code>"com.garrira.Perspective"</code>).
	 */
	public static final String ID = "com.garrira.Perspective"; //$NON-NLS-1$
	
	/** Create the GARRIRA perspective **/
	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		// The explorer takes 18% of the width on the left. The console is then split off 45% of
		// what remains, between the explorer and the editor.
		layout.addView(CDEView.ID, IPageLayout.LEFT, 0.18f, editorArea);
		layout.addView(IConsoleConstants.ID_CONSOLE_VIEW, IPageLayout.LEFT, 0.45f, editorArea);
		layout.setEditorAreaVisible(true);
		IViewLayout vLayout = layout.getViewLayout(CDEView.ID);
		// Neither view can be closed, so the perspective always keeps both visible.
		vLayout.setCloseable(false);
		vLayout = layout.getViewLayout(IConsoleConstants.ID_CONSOLE_VIEW);
		vLayout.setCloseable(false);
	}

}
