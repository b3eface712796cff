// Stand-in for the sampl parser library, which no registry serves: only what the plug-in uses.
package sampl.parser;

/** The declaration words of AMPL's model language. */
public enum DeclKind {
	SET, PARAM, VAR, ARC, MINIMIZE, MAXIMIZE, SUBJECT_TO, NODE, TABLE, FUNCTION, SUFFIX
}
