// Stand-in for the sampl parser library, which no registry serves: only what the plug-in uses.
package sampl.ast;

public class ObjectiveDecl extends Decl {
	public ObjectiveDecl(String name, int start, int end) {
		super(name, start, end);
	}
}
