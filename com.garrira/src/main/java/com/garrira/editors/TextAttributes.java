/*
 * Builds the syntax-colouring attributes from a ColorManager, one set per instance: black default
 * text, separate colours for strings and comments, and one shared colour for keywords and
 * functions. Only keywords are bold, and they reuse DEFAULT's background.
 */
package com.garrira.editors;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

public final class TextAttributes {

    public TextAttributes(ColorManager colorManager) {
        DEFAULT = new TextAttribute(colorManager.getColor(new RGB(0, 0, 0)));
        STRING = new TextAttribute(colorManager.getColor(new RGB(42, 0, 255)));
        COMMENT = new TextAttribute(colorManager.getColor(new RGB(63, 127, 95)));
        KEYWORD = new TextAttribute(colorManager.getColor(new RGB(127, 0, 85)), DEFAULT.getBackground(), SWT.BOLD);
        FUNCTION = new TextAttribute(colorManager.getColor(new RGB(127, 0, 85)));
    }

    final TextAttribute DEFAULT;
    final TextAttribute STRING;
    final TextAttribute COMMENT;
    final TextAttribute KEYWORD;
    final TextAttribute FUNCTION;

}
