// Stand-in for the sampl parser library, which no registry serves: only what the plug-in uses.
package sampl.ast;

/** A declaration: its name and the range [start, end) of its text. */
public class Decl {
	private final String name;
	private final int start;
	private final int end;

	public Decl(String name, int start, int end) {
		this.name = name;
		this.start = start;
		this.end = end;
	}

	public String getName() {
		return name;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}
}
