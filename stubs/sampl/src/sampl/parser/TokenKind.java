// Stand-in for the sampl parser library, which no registry serves: only what the plug-in uses.
package sampl.parser;

public enum TokenKind {
	/** A name or a keyword other than "data". */
	NAME,
	/** The keyword "data", which the plug-in tells apart. */
	KW_data,
	NUMBER,
	/** A string in single or double quotes. */
	STRING,
	/** An operator or punctuation: ":=" or a single character. */
	PUNCT,
	EOF
}
