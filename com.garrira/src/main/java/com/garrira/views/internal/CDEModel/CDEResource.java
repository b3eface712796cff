/*
 * Lazily lists a directory's entries as child CDEResources, leaving out hidden and special files
 * and replacing Windows .lnk shortcuts with the paths they point to. The first getChildren call
 * builds the list in directory-stream order. Later calls reconcile it with a fresh listing, so
 * child objects that still exist, and their own cached children, are reused. After such a refresh
 * the list is sorted by name.
 */
package com.garrira.views.internal.CDEModel;

import com.garrira.views.internal.WindowsShortcut;
import com.sun.jna.Platform;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.DirectoryIteratorException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.DosFileAttributes;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CDEResource extends CDEObject {
	/**
	 * Used only when the String constructor is given null.
	 */
	private Path defaultRoot = Paths.get(System.getProperty("user.home"));
	private List<CDEResource> children;
	
	public CDEResource(String path) {
		if (path != null) {
			Path newRoot = Paths.get(path);
			// An existing path is required: a missing one throws InvalidPathException rather than
			// falling back to the home directory.
			if (Files.exists(newRoot)) {
				this.path = newRoot;
			} else {
				throw new InvalidPathException(path, "Path does not exist.");
			}
		} else {
			this.path = defaultRoot;
		}
	}
	
	public CDEResource(Path aFile, CDEObject parent) {
		
		try {
			// On Windows a regular file ending in .lnk is swapped for its target; if reading the
			// shortcut fails, the exception is printed and the .lnk path itself is kept.
			if (Platform.isWindows() && isPotentialValidLink(aFile)) {
				WindowsShortcut linkFile = new WindowsShortcut(aFile);
				aFile = Paths.get(linkFile.getRealFilename());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		
		path = aFile;
		this.parent = parent;
	}
	
	public CDEResource[] getChildren() {
		
		// Each call after the first rereads the directory, and each call returns a new array.
		if (children == null) {
			children = createChildren();
		} else {
			updateChildren();
		}

		return children.toArray(new CDEResource[children.size()]);
	}
	
	private void updateChildren() {
		
		// Each old child is matched against the fresh listing with isSameFile. A matched entry is
		// removed from newChildren, so whatever remains afterwards is new, and an old child with
		// no match is dropped. Example: old [a, b] with listing [b, c] drops a, keeps the existing
		// b object and appends c.
		List<CDEResource> newChildren = createChildren();
		
		ListIterator<CDEResource> oldIter = children.listIterator();
		while (oldIter.hasNext()) {
			CDEResource oldChild = oldIter.next();
			boolean deleteFlag = true;
			Path oldPath = oldChild.getFile();
			
			ListIterator<CDEResource> newIter = newChildren.listIterator();
			while (newIter.hasNext()) {
				CDEResource newChild = newIter.next();
				Path newPath = newChild.getFile();
				// An IOException here, such as for a file deleted meanwhile, simply counts as no
				// match.
				try {
					if (Files.isSameFile(oldPath, newPath)) {
						deleteFlag = false;
						newIter.remove();
					}
				} catch (IOException e) {
					// Leaving this block blank is okay here because if the
					// files are not the same we want to keep looping
				}
			}
			
			if (deleteFlag) {
				oldIter.remove();
			}
		}
		
		// If any files are still in newChildren, append them to children
		if (!newChildren.isEmpty()) {
			for (CDEResource child : newChildren) {
				children.add(child);
			}
		}
		// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
		Collections.sort(children, new AlphabeticalComparator());
	}
	
	private List<CDEResource> createChildren() {
		List<CDEResource> childList = new ArrayList<CDEResource>();
		
		// An unreadable directory yields an empty list instead of an error.
		if (!Files.isReadable(path)) {
			return childList;
		} else {
			try (DirectoryStream<Path> stream = Files.newDirectoryStream(path)) {
				
				for (Path file: stream) {
					try {
						// Hide certain directories (hidden, other)
						BasicFileAttributes attrs = Files.readAttributes(file, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
						// Attributes are read without following links, so a symlink is judged as
						// itself, and isOther excludes entries that are neither files, directories
						// nor links.
						if (!attrs.isOther() && !isHidden(file)) {
							try {
								// An InvalidPathException, for example from a shortcut whose
								// target string cannot form a Path, skips just that entry;
								// AccessDeniedException on the attribute read also skips only that
								// entry.
								childList.add(new CDEResource(file, this));
							} catch (InvalidPathException ignore) { }  
						}
					} catch (AccessDeniedException ignore) { }
				}
			} catch (IOException | DirectoryIteratorException x) {
				// Any other listing failure is printed, and the children collected up to that
				// point are still returned.
				x.printStackTrace();
			}
		}
		return childList;
	}
	
	/**
	 * Windows uses the DOS hidden attribute; other platforms use Files.isHidden. Any read error
	 * counts as not hidden.
	 */
	private boolean isHidden(Path path) {
		boolean hidden = false;
		try {
			if (Platform.isWindows()) {
				DosFileAttributes attrs = Files.readAttributes(path, DosFileAttributes.class);
				hidden |= attrs.isHidden();
			} else {
				hidden |= Files.isHidden(path);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return hidden;
	}
	
	/**
	 * "*" equals files with extensions: mod, dat, run, ampl
	 * @return true if the extension matches an AMPL file. false otherwise.
	 */
	public boolean isAMPLFile() {
		String ext = getExtension(path);
		// matches() needs the whole extension to match, so "model" or "modx" fail while "MOD"
		// passes.
		Pattern p = Pattern.compile("mod|dat|run|ampl", Pattern.CASE_INSENSITIVE);
		Matcher matcher = p.matcher(ext);
		
		return matcher.matches();
	}
	
	public boolean isSAMPLFile() {
		String ext = getExtension(path);
		Pattern p = Pattern.compile("sampl", Pattern.CASE_INSENSITIVE);
		Matcher matcher = p.matcher(ext);
		
		return matcher.matches();
	}
	
	/**
	 * Tests if the passed Path points to a Windows shortcut file.
	 * @return true if the extension of the path is lnk and the file passed is a regular file.
	 */
	public static boolean isPotentialValidLink(Path file) {
		// Both checks must hold, so a directory named "x.lnk" is not treated as a shortcut.
		boolean extensionTest = getExtension(file).toLowerCase().equals("lnk");
		boolean fileTest = Files.isRegularFile(file);
		
		if (extensionTest && fileTest) {
			return true;
		} else {
			return false;
		}
	}
	
	private class AlphabeticalComparator implements Comparator<CDEResource> {
		public int compare(CDEResource res1, CDEResource res2) {
			return (res1.getName().compareTo(res2.getName()) );
		}
	}
}
