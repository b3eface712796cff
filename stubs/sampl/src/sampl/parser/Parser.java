// Stand-in for the sampl parser library, which no registry serves: only what the plug-in uses.
package sampl.parser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sampl.Diagnostic;
import sampl.DiagnosticHandler;
import sampl.SAMPLException;
import sampl.Source;
import sampl.ast.Expr;
import sampl.ast.Stmt;

/**
 * Parses AMPL text at the statement level and reports what it finds to its actions. An
 * expression is skipped as a balanced run of tokens. A statement that cannot be parsed goes to the
 * diagnostic handler, and parsing goes on after the next ";".
 */
public class Parser {
	private static final Map<String, DeclKind> DECL_WORDS = new HashMap<>();
	static {
		for (DeclKind k : DeclKind.values())
			DECL_WORDS.put(k.name().toLowerCase(), k);
		DECL_WORDS.remove("subject_to");
		DECL_WORDS.put("subject", DeclKind.SUBJECT_TO);
		DECL_WORDS.put("subj", DeclKind.SUBJECT_TO);
		DECL_WORDS.put("s.t.", DeclKind.SUBJECT_TO);
	}

	/** Commands that take no statement of their own: a word, arguments up to ";". */
	private static final Set<String> BASIC_WORDS = new HashSet<>(Arrays.asList("model", "data",
			"solve", "reset", "quit", "exit", "end", "cd", "shell", "fix", "unfix", "drop", "restore",
			"objective", "close", "delete", "purge", "redeclare", "reload", "remove", "show", "update",
			"expand", "xref", "load", "unload", "read", "write", "call", "environ"));

	private static final Set<String> IO_WORDS = new HashSet<>(Arrays.asList("display", "print", "printf"));

	private static class SyntaxError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int offset;

		SyntaxError(int offset) {
			super("syntax error");
			this.offset = offset;
		}
	}

	private final EmptyAction actions;
	private final DiagnosticHandler diagnostics;
	private Source source;
	private List<Token> tokens;
	private int next;
	private boolean dataMode;

	/** identifiers: the parser itself needs none of them; Sema keeps the declarations. */
	public Parser(EmptyAction actions, IdentifierTable identifiers, DiagnosticHandler diagnostics) {
		this.actions = actions;
		this.diagnostics = diagnostics;
	}

	/** Data lists are always skipped by this stand-in: no onData events. */
	public void setSkipLists() {
	}

	public void parse(String path, boolean dataMode) throws IOException, SAMPLException {
		parse(Source.newStringSource(path, new String(Files.readAllBytes(Paths.get(path)))), dataMode);
	}

	public void parse(Source source, boolean dataMode) throws SAMPLException {
		this.source = source;
		this.tokens = tokenize(source.getText());
		this.next = 0;
		this.dataMode = dataMode;
		actions.onSourceStart(source);
		while (!peek().is(TokenKind.EOF)) {
			try {
				topLevel();
			} catch (SyntaxError e) {
				diagnostics.diagnostic(new Diagnostic(source, e.offset, e.getMessage()));
				while (!peek().is(TokenKind.EOF) && !next().getText().equals(";")) {
				}
			}
		}
		actions.onSourceEnd();
	}

	private void topLevel() throws SAMPLException {
		String word = peek().getText();
		if (dataMode && (word.equals("param") || word.equals("set"))) {
			dataStatement();
			return;
		}
		DeclKind kind = DECL_WORDS.get(word);
		if (kind != null && !dataMode) {
			Token type = next();
			if (type.getText().startsWith("sub"))
				expect("to");
			Token name = next();
			if (!name.is(TokenKind.NAME))
				throw new SyntaxError(name.getStartPosition());
			Token alias = peek().is(TokenKind.STRING) ? next() : null;
			actions.onDecl(kind, type, name, alias).onDeclEnd(skipToSemi());
			return;
		}
		// In data mode any other statement ends the data section first.
		dataMode = false;
		actions.onTopLevelStmt(statement());
	}

	private void dataStatement() throws SAMPLException {
		Token keyword = next();
		if (keyword.getText().equals("set")) {
			Token name = expectName();
			EmptyAction.Subscript subscript = null;
			if (isNext("[")) {
				skipGroup();
				subscript = new EmptyAction.Subscript();
			}
			actions.onSetDataStart(keyword.getStartPosition(), name, subscript);
		} else if (isNext(":")) {
			// param : [set :] name ... :=
			Token colon = next();
			List<Token> names = new ArrayList<>();
			Token setName = null;
			while (peek().is(TokenKind.NAME))
				names.add(next());
			if (isNext(":") && names.size() == 1) {
				next();
				setName = names.remove(0);
				while (peek().is(TokenKind.NAME))
					names.add(next());
			}
			actions.onDataStart(keyword, colon, setName, names);
		} else {
			actions.onDataStart(keyword, expectName(), null);
		}
		actions.onDataEnd(skipToSemi());
	}

	private Stmt statement() throws SAMPLException {
		Token keyword = next();
		String word = keyword.getText();
		int pos = keyword.getStartPosition();
		switch (word) {
		case ";":
			return actions.onEmptyStmt(keyword);
		case "{": {
			List<Stmt> stmts = new ArrayList<>();
			while (!isNext("}") && !peek().is(TokenKind.EOF))
				stmts.add(statement());
			return actions.onCompoundStmt(pos, stmts, expect("}").getStartPosition());
		}
		case "if": {
			skipUntil("then");
			expect("then");
			Stmt then = statement();
			Stmt otherwise = null;
			if (isNext("else")) {
				next();
				otherwise = statement();
			}
			return actions.onIfStmt(pos, null, then, otherwise);
		}
		case "for":
			if (!isNext("{"))
				throw new SyntaxError(peek().getStartPosition());
			skipGroup();
			return actions.onForStmt(pos, null, statement());
		case "repeat": {
			if (isNext("while") || isNext("until"))
				skipUntil("{");
			Stmt body = statement();
			int semiPos = -1;
			if (isNext("while") || isNext("until"))
				semiPos = skipToSemi();
			else if (isNext(";"))
				semiPos = next().getStartPosition();
			return actions.onRepeatStmt(pos, null, body, null, semiPos);
		}
		case "break":
		case "continue": {
			Token label = peek().is(TokenKind.NAME) ? next() : null;
			return actions.onJumpStmt(keyword, label, skipToSemi());
		}
		case "include": {
			// The file name runs to the end of the line.
			Token filename = next();
			while (!peek().is(TokenKind.EOF) && onSameLine(filename, peek()))
				next();
			return actions.onIncludeStmt(keyword, null, filename);
		}
		case "commands": {
			Token filename = next();
			skipToSemi();
			return actions.onIncludeStmt(keyword, null, filename);
		}
		case "option":
			return actions.onOptionStmt(pos, Collections.emptyList(), skipToSemi());
		case "let":
			return actions.onLetStmt(pos, null, null, null, skipToSemi());
		case "check":
			return actions.onCheckStmt(pos, skipToSemi());
		case "problem":
			return actions.onProblemStmt(pos, null, skipToSemi());
		default:
		}
		if ((word.equals("read") || word.equals("write")) && isNext("table")) {
			int tablePos = next().getStartPosition();
			return actions.onTableIOStmt(keyword, tablePos, null, skipToSemi());
		}
		if (IO_WORDS.contains(word))
			return actions.onIOStmt(keyword, null, Collections.emptyList(), null, skipToSemi());
		if (!BASIC_WORDS.contains(word))
			throw new SyntaxError(pos);
		boolean hasArgs = !isNext(";");
		Stmt stmt = actions.onBasicStmt(keyword, null, hasArgs ? new Expr() : null, skipToSemi());
		if (!hasArgs && (word.equals("data") || word.equals("model")))
			dataMode = word.equals("data");
		return stmt;
	}

	/** Skips a balanced run of tokens up to ";" and past it; gives its position, or -1. */
	private int skipToSemi() {
		skipUntil(";");
		return isNext(";") ? next().getStartPosition() : -1;
	}

	/** Skips balanced tokens up to the word at depth 0, an unmatched closing bracket or the end. */
	private void skipUntil(String word) {
		while (!peek().is(TokenKind.EOF) && !isNext(word) && !isNext("}") && !isNext(")") && !isNext("]")) {
			if (isNext("{") || isNext("(") || isNext("["))
				skipGroup();
			else
				next();
		}
	}

	/** Skips a bracketed group with all it holds. */
	private void skipGroup() {
		Token open = next();
		String close = open.getText().equals("{") ? "}" : open.getText().equals("(") ? ")" : "]";
		skipUntil(close);
		expect(close);
	}

	private boolean onSameLine(Token a, Token b) {
		return source.getText().substring(a.getStartPosition(), b.getStartPosition()).indexOf('\n') < 0;
	}

	private Token peek() {
		return tokens.get(next);
	}

	private Token next() {
		Token t = tokens.get(next);
		if (!t.is(TokenKind.EOF))
			next++;
		return t;
	}

	private boolean isNext(String text) {
		return !peek().is(TokenKind.STRING) && peek().getText().equals(text);
	}

	private Token expect(String text) {
		if (!isNext(text))
			throw new SyntaxError(peek().getStartPosition());
		return next();
	}

	private Token expectName() {
		if (!peek().is(TokenKind.NAME))
			throw new SyntaxError(peek().getStartPosition());
		return next();
	}

	/**
	 * Names and keywords, numbers, strings in single or double quotes (a doubled quote stands for
	 * one), operators and punctuation; "#" comments to the end of the line and comments in
	 * slash-star brackets are left out.
	 */
	private static List<Token> tokenize(String text) {
		List<Token> tokens = new ArrayList<>();
		int i = 0;
		int n = text.length();
		while (i < n) {
			char c = text.charAt(i);
			int start = i;
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '#') {
				while (i < n && text.charAt(i) != '\n')
					i++;
			} else if (text.startsWith("/*", i)) {
				int end = text.indexOf("*/", i + 2);
				i = end < 0 ? n : end + 2;
			} else if (c == '\'' || c == '"') {
				StringBuilder data = new StringBuilder();
				i++;
				while (i < n) {
					if (text.charAt(i) == c) {
						if (i + 1 < n && text.charAt(i + 1) == c) {
							i++;
						} else {
							break;
						}
					}
					data.append(text.charAt(i++));
				}
				i = Math.min(i + 1, n);
				tokens.add(new Token(TokenKind.STRING, start, i, text.substring(start, i), data.toString()));
			} else if (Character.isLetter(c) || c == '_') {
				while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_' || text.charAt(i) == '.'))
					i++;
				String word = text.substring(start, i);
				tokens.add(new Token(word.equals("data") ? TokenKind.KW_data : TokenKind.NAME, start, i, word, word));
			} else if (Character.isDigit(c)) {
				while (i < n && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.'
						|| Character.toLowerCase(text.charAt(i)) == 'e'))
					i++;
				tokens.add(new Token(TokenKind.NUMBER, start, i, text.substring(start, i), text.substring(start, i)));
			} else {
				i += text.startsWith(":=", i) ? 2 : 1;
				tokens.add(new Token(TokenKind.PUNCT, start, i, text.substring(start, i), text.substring(start, i)));
			}
		}
		tokens.add(new Token(TokenKind.EOF, n, n, "", ""));
		return tokens;
	}
}
