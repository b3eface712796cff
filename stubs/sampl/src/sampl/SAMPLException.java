// Stand-in for the sampl parser library, which no registry serves: only what the plug-in uses.
package sampl;

public class SAMPLException extends Exception {
	private static final long serialVersionUID = 1L;

	public SAMPLException(String message) {
		super(message);
	}
}
