// Stand-in for the sampl parser library, which no registry serves: only what the plug-in uses.
package sampl.ast;

/** A lone ";" at the given position (the plug-in reads nothing of it but its type). */
public class EmptyStmt extends Stmt {
	public EmptyStmt(int semiPos) {
	}
}
