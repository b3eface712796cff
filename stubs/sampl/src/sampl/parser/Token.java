// Stand-in for the sampl parser library, which no registry serves: only what the plug-in uses.
package sampl.parser;

public final class Token {
	private final TokenKind kind;
	private final int start;
	private final int end;
	private final String text;
	private final Object data;

	Token(TokenKind kind, int start, int end, String text, Object data) {
		this.kind = kind;
		this.start = start;
		this.end = end;
		this.text = text;
		this.data = data;
	}

	public boolean is(TokenKind k) {
		return kind == k;
	}

	/** Offset of the token's first character in the parsed text. */
	public int getStartPosition() {
		return start;
	}

	/** Offset just past the token's last character. */
	public int getEndPosition() {
		return end;
	}

	/** The token as written. */
	public String getText() {
		return text;
	}

	/** A string's text without its quotes; the token's text for other kinds. */
	public Object getData() {
		return data;
	}
}
