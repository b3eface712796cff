package com.garrira;

import org.eclipse.ui.console.IConsoleFactory;

/**
 * A factory for the AMPL Console. 
 */
public class AMPLConsoleFactory implements IConsoleFactory {
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.console.IConsoleFactory#openConsole()
	 */
	public synchronized void openConsole() {
		// Does nothing while an AMPL process is still running; otherwise it starts a new one.
		Plugin.getDefault().openAMPLConsole();
	}
}
