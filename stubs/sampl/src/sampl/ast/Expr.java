// Stand-in for the sampl parser library, which no registry serves: only what the plug-in uses.
package sampl.ast;

/** Passed along by the parser's callbacks; this stand-in builds no expression trees. */
public class Expr {
}
