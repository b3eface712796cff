// Stand-in for the sampl parser library, which no registry serves: only what the plug-in uses.
package sampl.parser;

import sampl.SAMPLException;

/** Receives the end of the declaration that EmptyAction.onDecl started. */
public interface DeclAction {
	/** semiPos is the position of the closing ";", or -1 where the text ends first. */
	void onDeclEnd(int semiPos) throws SAMPLException;
}
