/*
 * Caches one SWT Color per RGB on the current display, so repeated requests for the same RGB share
 * one object; dispose frees them all and empties the map, after which getColor creates new ones.
 */
package com.garrira.editors;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * One Color per RGB, disposed with the editor that owns the manager.
 */
public class ColorManager {
	private final Map<RGB, Color> colors = new HashMap<RGB, Color>();

	public Color getColor(RGB rgb) {
		Color color = colors.get(rgb);
		if (color == null) {
			color = new Color(Display.getCurrent(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}

	public void dispose() {
		for (Color color : colors.values()) {
			color.dispose();
		}
		colors.clear();
	}
}
