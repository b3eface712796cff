/*
 * Plain StyledText subclass; the constructor only forwards parent and style.
 */
package com.garrira.console;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

public class AMPLStyledText extends StyledText {

	public AMPLStyledText(Composite parent, int style) {
		super(parent, style);
	}

}
