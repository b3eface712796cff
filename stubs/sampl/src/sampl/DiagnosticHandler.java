// Stand-in for the sampl parser library, which no registry serves: only what the plug-in uses.
package sampl;

public interface DiagnosticHandler {
	void diagnostic(Diagnostic d);
}
