// Stand-in for the sampl parser library, which no registry serves: only what the plug-in uses.
package sampl.ast;

public class SetDecl extends Decl {
	public SetDecl(String name, int start, int end) {
		super(name, start, end);
	}
}
