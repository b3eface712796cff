// Stand-in for the sampl parser library, which no registry serves: only what the plug-in uses.
package sampl.ast;

public class Stmt {
	/** The statement of a callback that builds none. */
	public static final Stmt INVALID = new Stmt();
}
