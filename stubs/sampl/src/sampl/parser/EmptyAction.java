// Stand-in for the sampl parser library, which no registry serves: only what the plug-in uses.
package sampl.parser;

import java.util.List;

import sampl.SAMPLException;
import sampl.Source;
import sampl.ast.Condition;
import sampl.ast.EmptyStmt;
import sampl.ast.Expr;
import sampl.ast.Indexing;
import sampl.ast.Option;
import sampl.ast.Stmt;

/**
 * The parser's callbacks, each doing nothing; subclasses take the events they need. Statements
 * inside another are reported before it, and a top-level statement's result then goes to
 * onTopLevelStmt. Positions are offsets into the parsed text, and a missing ";" is passed as -1.
 */
public class EmptyAction implements DeclAction {

	/** An output redirection ("> file") of an IO statement. */
	public static class Redirection {
	}

	/** The subscript of an indexed set's data statement ("set S[i] := ..."). */
	public static class Subscript {
	}

	public void onSourceStart(Source source) {
	}

	public void onSourceEnd() {
	}

	/** A declaration begins: its kind, its first word, its name and its alias string (or null). */
	public DeclAction onDecl(DeclKind kind, Token type, Token name, Token alias) {
		return this;
	}

	public void onDeclEnd(int semiPos) throws SAMPLException {
	}

	public void onTopLevelStmt(Stmt stmt) throws SAMPLException {
	}

	public Stmt onEmptyStmt(Token semi) {
		return new EmptyStmt(semi.getStartPosition());
	}

	public Stmt onJumpStmt(Token keyword, Token label, int semiPos) {
		return Stmt.INVALID;
	}

	/** expr stands for the statement's arguments (such as a file name), null where it has none. */
	public Stmt onBasicStmt(Token keyword, Expr message, Expr expr, int semiPos) {
		return Stmt.INVALID;
	}

	public Stmt onIncludeStmt(Token include, Expr conditional, Token filename) {
		return Stmt.INVALID;
	}

	public Stmt onOptionStmt(int startPos, List<Option> options, int semiPos) {
		return Stmt.INVALID;
	}

	public Stmt onCheckStmt(int checkPos, int semiPos) {
		return Stmt.INVALID;
	}

	public Stmt onLetStmt(int letPos, Indexing indexing, Expr var, Expr value, int semiPos) {
		return Stmt.INVALID;
	}

	public Stmt onIfStmt(int ifPos, Expr conditional, Stmt ifStmt, Stmt elseStmt) {
		return Stmt.INVALID;
	}

	public Stmt onForStmt(int forPos, Indexing indexing, Stmt stmt) {
		return Stmt.INVALID;
	}

	public Stmt onRepeatStmt(int repeatPos, Condition cond, Stmt stmt, Condition condUntil, int semiPos) {
		return Stmt.INVALID;
	}

	public Stmt onCompoundStmt(int lBracePos, List<Stmt> stmts, int rBracePos) {
		return Stmt.INVALID;
	}

	public Stmt onIOStmt(Token keyword, Indexing indexing, List<Expr> exprs, Redirection redirection, int semiPos) {
		return Stmt.INVALID;
	}

	public Stmt onProblemStmt(int problemPos, Expr probName, int semiPos) {
		return Stmt.INVALID;
	}

	public Stmt onTableIOStmt(Token keyword, int tablePos, Expr tableRef, int semiPos) {
		return Stmt.INVALID;
	}

	/** A set's data statement begins at pos, the "set" keyword. */
	public void onSetDataStart(int pos, Token setName, Subscript subscript) {
	}

	/** A parameter's data statement, "param name ...", begins; this stand-in passes semi as null. */
	public void onDataStart(Token data, Token setName, Token semi) {
	}

	/** A tabular data statement, "param : [set :] name ... :=", begins. */
	public void onDataStart(Token data, Token dot, Token setName, List<Token> colNames) {
	}

	public void onDataEnd(int semiPos) throws SAMPLException {
	}
}
