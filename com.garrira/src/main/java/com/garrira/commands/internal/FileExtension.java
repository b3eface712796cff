package com.garrira.commands.internal;

/**
 * List of file extensions used in GARRIRA
 */
public enum FileExtension {
	/**
	 * Each value keeps its leading dot, so extension() can be appended straight to a base name.
	 */
	TEXT(".txt"), MODEL(".mod"), DATA(".dat"), SCRIPT(".run");

	private String extension;

	private FileExtension(String ext) {
		extension = ext;
	}

	public String extension() {
		return extension;
	}
}
