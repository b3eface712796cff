// Stand-in for the sampl parser library, which no registry serves: only what the plug-in uses.
package sampl;

public final class Util {
	private Util() {
	}

	/** An AMPL string literal: s in single quotes, each single quote inside doubled. */
	public static String quote(String s) {
		return "'" + s.replace("'", "''") + "'";
	}
}
