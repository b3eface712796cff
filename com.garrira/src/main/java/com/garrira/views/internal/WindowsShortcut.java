package com.garrira.views.internal;

import java.io.IOException;
import java.nio.file.Path;
import java.text.ParseException;

import mslinks.ShellLink;
import mslinks.ShellLinkException;

/**
 * A Windows shortcut (.lnk) file, read with the mslinks library.
 */
public class WindowsShortcut {
	private final String realFilename;

	/**
	 * @throws ParseException when the file is not a valid shortcut
	 */
	public WindowsShortcut(Path file) throws IOException, ParseException {
		try {
			realFilename = new ShellLink(file).resolveTarget();
		} catch (ShellLinkException e) {
			throw new ParseException(file + ": " + e.getMessage(), 0);
		}
	}

	/**
	 * Gets the path of the file or folder that the shortcut points to.
	 */
	public String getRealFilename() {
		return realFilename;
	}
}
