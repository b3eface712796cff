package com.garrira;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import sampl.Diagnostic;

/**
 * Log messages to the Error Log View of the Eclipse IDE.
 * Use this class to log diagnostic messages or to report problems. 
 * 
 */
public final class Log {

	private Log() {}
	
	private static void log(IStatus status) {
		Plugin p = Plugin.getDefault();
		// Before start and after stop the singleton is null, and the status is silently dropped.
		if(p != null)
			p.getLog().log(status);
	}
	
	/**
	 * Log the diagnostic message as an error. 
	 * @param d
	 */
	public static void log(Diagnostic d) {
		log(new Status(IStatus.ERROR, Plugin.ID, d.getMessage()));		
	}
	
	/**
	 * Log the cause of the exception as an error.
	 */
	public static void log(Throwable t) {
		// The throwable is attached to the status so the Error Log can show its stack trace.
		log(new Status(IStatus.ERROR, Plugin.ID, t.toString(), t));
	}
	
	/**
	 * Log the warning
	 */
	public static void logWarning(String message) {
		log(new Status(IStatus.WARNING, Plugin.ID, message, null));
	}

}
