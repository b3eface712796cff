// Stand-in for the sampl parser library, which no registry serves: only what the plug-in uses.
package sampl;

/** A named AMPL text; parser positions are offsets into it. */
public final class Source {
	private final String name;
	private final String text;

	private Source(String name, String text) {
		this.name = name;
		this.text = text;
	}

	public static Source newStringSource(String name, String text) {
		return new Source(name, text);
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}
}
