// Stand-in for the sampl parser library, which no registry serves: only what the plug-in uses.
package sampl.ast;

public class ConstraintDecl extends Decl {
	public ConstraintDecl(String name, int start, int end) {
		super(name, start, end);
	}
}
