/*
 * AMPLProcess calls this on registered listeners after its terminate event.
 */
package com.garrira.launching;

public interface IAMPLProcessTerminateListener {
	void amplProcessTerminated();
}
