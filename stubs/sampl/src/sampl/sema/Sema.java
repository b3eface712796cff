// Stand-in for the sampl parser library, which no registry serves: only what the plug-in uses.
package sampl.sema;

import java.util.List;

import sampl.Diagnostic;
import sampl.DiagnosticHandler;
import sampl.SAMPLException;
import sampl.Source;
import sampl.ast.BasicStmt;
import sampl.ast.ConstraintDecl;
import sampl.ast.Decl;
import sampl.ast.Expr;
import sampl.ast.ObjectiveDecl;
import sampl.ast.ParameterDecl;
import sampl.ast.SetDecl;
import sampl.ast.Stmt;
import sampl.ast.TableDecl;
import sampl.ast.VariableDecl;
import sampl.parser.DeclAction;
import sampl.parser.DeclKind;
import sampl.parser.EmptyAction;
import sampl.parser.IdentifierTable;
import sampl.parser.Token;
import sampl.parser.TokenKind;

/**
 * Turns the parser's events into declarations and statements for an ASTConsumer, keeping the
 * declarations in the identifier table, where data statements look them up.
 */
public class Sema extends EmptyAction {
	private final DiagnosticHandler diagnostics;
	private final ASTConsumer consumer;
	private final IdentifierTable identifiers;
	private Source source;
	private DeclKind declKind;
	private Token declName;
	private int declStart;

	/** context: nothing of it is used by this stand-in (the plug-in passes null). */
	public Sema(DiagnosticHandler diagnostics, ASTConsumer consumer, IdentifierTable identifiers, Object context) {
		this.diagnostics = diagnostics;
		this.consumer = consumer;
		this.identifiers = identifiers;
	}

	@Override
	public void onSourceStart(Source s) {
		source = s;
		consumer.onSourceSwitch(s);
	}

	@Override
	public void onSourceEnd() {
		consumer.onSourcesEnd();
	}

	@Override
	public DeclAction onDecl(DeclKind kind, Token type, Token name, Token alias) {
		declKind = kind;
		declName = name;
		declStart = type.getStartPosition();
		return this;
	}

	@Override
	public void onDeclEnd(int semiPos) {
		String name = declName.getText();
		int end = semiPos == -1 ? declName.getEndPosition() : semiPos + 1;
		Decl d;
		switch (declKind) {
		case PARAM:
			d = new ParameterDecl(name, declStart, end);
			break;
		case SET:
			d = new SetDecl(name, declStart, end);
			break;
		case VAR:
		case ARC:
			d = new VariableDecl(name, declStart, end);
			break;
		case SUBJECT_TO:
		case NODE:
			d = new ConstraintDecl(name, declStart, end);
			break;
		case MINIMIZE:
		case MAXIMIZE:
			d = new ObjectiveDecl(name, declStart, end);
			break;
		case TABLE:
			d = new TableDecl(name, declStart, end);
			break;
		default:
			d = new Decl(name, declStart, end);
		}
		identifiers.declare(d);
		consumer.onDecl(d);
	}

	@Override
	public void onTopLevelStmt(Stmt stmt) throws SAMPLException {
		consumer.onTopLevelStmt(stmt);
	}

	/** "data;" and "model;" switch the mode; with a file name they only read it. */
	@Override
	public Stmt onBasicStmt(Token keyword, Expr message, Expr expr, int semiPos) {
		if (expr == null && keyword.is(TokenKind.KW_data))
			return new BasicStmt(BasicStmt.Kind.DATA);
		if (expr == null && keyword.getText().equals("model"))
			return new BasicStmt(BasicStmt.Kind.MODEL);
		return Stmt.INVALID;
	}

	@Override
	public void onDataStart(Token data, Token name, Token semi) {
		Decl d = lookup(name, false);
		if (d != null)
			consumer.onDataStart(new ParameterDecl[] { (ParameterDecl) d });
	}

	@Override
	public void onDataStart(Token data, Token dot, Token setName, List<Token> colNames) {
		ParameterDecl[] decls = new ParameterDecl[colNames.size()];
		for (int i = 0; i < decls.length; i++) {
			decls[i] = (ParameterDecl) lookup(colNames.get(i), false);
			if (decls[i] == null)
				return;
		}
		consumer.onDataStart(decls);
	}

	@Override
	public void onSetDataStart(int pos, Token setName, Subscript subscript) {
		Decl d = lookup(setName, true);
		if (d != null)
			consumer.onDataStart((SetDecl) d, subscript);
	}

	/**
	 * The set's or parameter's declaration of the name; else one declared here implicitly, where
	 * the identifier table allows it, or null after a diagnostic.
	 */
	private Decl lookup(Token name, boolean set) {
		Decl d = identifiers.lookup(name.getText());
		if (set ? d instanceof SetDecl : d instanceof ParameterDecl)
			return d;
		if (!identifiers.implicitDecls()) {
			diagnostics.diagnostic(new Diagnostic(source, name.getStartPosition(), name.getText() + " is not declared"));
			return null;
		}
		String text = name.getText();
		int start = name.getStartPosition();
		d = set ? new SetDecl(text, start, name.getEndPosition()) : new ParameterDecl(text, start, name.getEndPosition());
		identifiers.declare(d);
		return d;
	}
}
