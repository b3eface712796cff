package com.garrira.preferences.internal;

/**
 * Preference keys for the console font and the editor font.
 */
public interface IColorsAndFontsConstants {

	/**
	 * The console font preference ID.
	 */
	String CONSOLE_FONT = "com.garrira.preferences.colorsFonts.consoleFont";

	/**
	 * The editor font preference ID.
	 */
	String EDITOR_FONT = "com.garrira.preferences.colorsFonts.editorFont";
}
