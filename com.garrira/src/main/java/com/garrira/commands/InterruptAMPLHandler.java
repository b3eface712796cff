/*
 * Terminates the running AMPL process when it allows termination; a failure is only printed to
 * standard error. Plugin.openAMPLConsole later starts a new process, since it treats a terminated
 * one as gone.
 */
package com.garrira.commands;

import com.garrira.Plugin;
import com.garrira.launching.AMPLProcess;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.debug.core.DebugException;

public class InterruptAMPLHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		AMPLProcess p = Plugin.getDefault().amplProcess();
		if (p!=null) {
			try {
				if (p.canTerminate()) {
					p.terminate();
				}
			} catch (DebugException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
