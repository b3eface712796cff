package com.garrira;

/**
 * A listener for changes in the current working directory. 
 *
 */
public interface IWorkingDirChangeListener {
	/**
	 * The current working directory has changed. 
	 * @param newDir the new working directory
	 */
	void workingDirChanged(String newDir); 
}
