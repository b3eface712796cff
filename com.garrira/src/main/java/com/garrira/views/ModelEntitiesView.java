/*
 * Registers an empty workbench view under the ID below; it creates no controls and sets no focus.
 */
package com.garrira.views;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class ModelEntitiesView extends ViewPart {
	public static final String ID = "com.garrira.modeEntitiesView";

	@Override
	public void createPartControl(Composite parent) {
	}

	@Override
	public void setFocus() {
	}

}
