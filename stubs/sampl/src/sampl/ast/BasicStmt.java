// Stand-in for the sampl parser library, which no registry serves: only what the plug-in uses.
package sampl.ast;

/** A "model;" or "data;" statement, which switches the parser's mode. */
public class BasicStmt extends Stmt {
	public enum Kind {
		MODEL, DATA
	}

	private final Kind kind;

	public BasicStmt(Kind kind) {
		this.kind = kind;
	}

	public Kind getKind() {
		return kind;
	}
}
