/*
 * Base node for a file tree that wraps a filesystem path and an optional parent node, and derives
 * the name, parent directory and extension from that path. No constructor is defined here, so a
 * subclass must set path before any method runs, since each accessor dereferences it.
 */
package com.garrira.views.internal.CDEModel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public abstract class CDEObject {
	protected Path path;
	protected CDEObject parent;
	
	public boolean isDirectory() {
		return Files.isDirectory(path);
	}
	
	public String getPath() {
		return path.toString();
	}
	
	public Path getFile() {
		return path;
	}
	
	public String getName() {
		// The path goes through its URI, so the result is absolute; a filesystem root such as "/"
		// has no file name and yields the empty string.
		Path pathURI = Paths.get(path.toUri());
		Path name = pathURI.getFileName();
		String nameStr = "";
		
		if (name != null) {
			nameStr = name.toString();
		}
		
		return nameStr;
	}
	
	public Path getParentDir() {
		return path.getParent();
	}
	
	public boolean hasParentDir() {
		if (path.getParent() != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Falls back to this node's own path when there is no parent, so a root like "/" returns "/".
	 */
	public String rootParentDir() {
		Path parent = path.getParent();
		if (parent != null) {
			return parent.toString();
		} else {
			return this.getPath();
		}
	}
	
	public CDEObject getParent() {
		return parent;
	}
	
	/**
	 * Gets the extension (the string after the .) of the given Path object.
	 * If the file does not have a valid extension, the empty string is
	 * returned
	 */
	protected static String getExtension(Path aPath) {
		String ext = "";
		String filename = aPath.getFileName().toString();
		int i = filename.lastIndexOf('.');
		
		// i > 0 rejects dot-leading names and i < length-1 rejects a trailing dot: ".bashrc" and
		// "a." give "", while "data.MOD" gives "mod".
		if (i > 0 && i < filename.length() - 1) {
			ext = filename.substring(i + 1).toLowerCase();
		}
		return ext;
	}
}
