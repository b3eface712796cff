// Stand-in for the sampl parser library, which no registry serves: only what the plug-in uses.
package sampl.parser;

import java.util.HashMap;
import java.util.Map;

import sampl.ast.Decl;

/** The declarations known by name. */
public final class IdentifierTable {
	private final Map<String, Decl> decls = new HashMap<>();
	private final boolean implicitDecls;

	/**
	 * @param implicitDecls whether a name that data statements use before any declaration is
	 *            declared there implicitly, as when a data file is parsed alone
	 */
	public IdentifierTable(boolean implicitDecls) {
		this.implicitDecls = implicitDecls;
	}

	public boolean implicitDecls() {
		return implicitDecls;
	}

	public Decl lookup(String name) {
		return decls.get(name);
	}

	public void declare(Decl decl) {
		decls.put(decl.getName(), decl);
	}
}
