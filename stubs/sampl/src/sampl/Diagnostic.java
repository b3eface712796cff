// Stand-in for the sampl parser library, which no registry serves: only what the plug-in uses.
package sampl;

/** An error at an offset of a source, told as "<source>:<line>:<column>: Error: <message>". */
public final class Diagnostic {
	private final String message;

	public Diagnostic(Source source, int offset, String message) {
		String before = source.getText().substring(0, offset);
		int line = before.split("\n", -1).length;
		int column = offset - before.lastIndexOf('\n');
		this.message = source.getName() + ":" + line + ":" + column + ": Error: " + message;
	}

	public String getMessage() {
		return message;
	}
}
