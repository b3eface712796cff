/*
 * Keys under which AMPL launch configurations store their settings; no instances are allowed.
 */
package com.garrira.launching;

public final class Attributes {
	private Attributes() {
	}

	public static final String PROJECT_NAMES = "ampl.projectNames";
	public static final String RELATIVE_PATHS = "ampl.relativePaths";
	public static final String AUTO_SOLVE = "ampl.autoSolve";
	public static final String USE_SAMPL = "ampl.useSAMPL";
}
