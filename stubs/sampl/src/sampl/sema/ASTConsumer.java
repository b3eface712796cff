// Stand-in for the sampl parser library, which no registry serves: only what the plug-in uses.
package sampl.sema;

import sampl.Source;
import sampl.ast.Decl;
import sampl.ast.ParameterDecl;
import sampl.ast.SetDecl;
import sampl.ast.Stmt;

/** Receives what Sema makes of the parser's events, in the order of the text. */
public interface ASTConsumer {
	void onSourceSwitch(Source s);

	void onDecl(Decl d);

	void onTopLevelStmt(Stmt s);

	/** A parameter data statement, with the parameters it gives values to. */
	void onDataStart(ParameterDecl[] decls);

	/** A set data statement; key is the subscript of an indexed set, or null. */
	void onDataStart(SetDecl decl, Object key);

	void onSourcesEnd();
}
