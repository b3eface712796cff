package com.garrira.views.internal;

import com.garrira.IWorkingDirChangeListener;
import com.garrira.Plugin;

import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Keeps one current directory per readable root, saved under the "RootCurrentDir" preference node
 * and keyed by the root's string form.
 */
public class FileSystemRoots {
	private Map<Path, Path> rootsMap = new HashMap<Path, Path>();
	private String rootCurrDirPath = "RootCurrentDir";


	// Updates the roots to their current dir
	public FileSystemRoots() {
		Preferences preferences = InstanceScope.INSTANCE.getNode(Plugin.ID);
		Preferences rootCurrDirNode = preferences.node(rootCurrDirPath);
		
		// Puts all roots into the rootmap
		Iterable<Path> dirs = FileSystems.getDefault().getRootDirectories();
		for (Path root : dirs) {
			if (Files.isReadable(root)) {
				// A root with no saved entry starts at the root itself.
				Path rootCurrDir = Paths.get(rootCurrDirNode.get(root.toString(), root.toString()));
				rootsMap.put(root, rootCurrDir);
			}
		}
		
		// Add change listener to update current dir of root
		Plugin.getDefault().addWorkingDirChangeListener(new IWorkingDirChangeListener() {	
			public void workingDirChanged(String dir) {
				if (dir == null) {
					return;
				}
				// Every working directory change is stored against its own root, so switching back
				// to that root restores it.
				updateRootCurrDir(Paths.get(dir));
			}
		});
		
		// Clean preferences
		cleanPrefs();
	}
	
	// Returns a list of the current roots
	public List<Path> listRoots() {
		List<Path> rootsList = new ArrayList<Path>();
		Iterable<Path> dirs = FileSystems.getDefault().getRootDirectories();
		for (Path root : dirs) {
			if (Files.isReadable(root)) {
				rootsList.add(root);
			}
		}
		return rootsList;
	}
	
	// Updates the roots current directory in the map and its preferences
	// Assumes Path currDir is not its root
	public void updateRootCurrDir(Path currDir) {
		// currDir must be absolute, because a relative path has a null root and the toString call
		// below would then throw.
		rootsMap.put(currDir.getRoot(), currDir);
		// Update current dir in here preferences
		Preferences preferences = InstanceScope.INSTANCE.getNode(Plugin.ID);
		Preferences rootCurrDirNode = preferences.node(rootCurrDirPath);
		rootCurrDirNode.put(currDir.getRoot().toString(), currDir.toString());
	}
	
	// Returns current dir for root
	public Path getRootCurrDir(Path root) {
		// Returns null for a root that was not readable at construction and has not been updated
		// since.
		return rootsMap.get(root);
	}
	
	// Gets rid of roots that are no longer present in the prefs
	private void cleanPrefs() {
		Preferences preferences = InstanceScope.INSTANCE.getNode(Plugin.ID);
		Preferences rootCurrDirNode = preferences.node(rootCurrDirPath);
		Iterable<Path> dirs = FileSystems.getDefault().getRootDirectories();
		
		try {
			String[] prefKeys = rootCurrDirNode.keys();
			int prefKeysSize = prefKeys.length;
			if (prefKeysSize == 0) {
				return;
			} else {
				for (int i = 0; i != prefKeysSize; ++i) {
					boolean exists = false;
					for (Path root : dirs) {
						if (prefKeys[i].equals(root.toString())) {
							exists = true;
							break;
						}
					}
					if (!exists) {
						rootCurrDirNode.remove(prefKeys[i]);
					}
				}
			}
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}
}
