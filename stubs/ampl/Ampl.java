// Stand-in for the ampl interpreter, a commercial program that can't be had here. It is not an
// AMPL implementation: it reads statements, keeps options and its current directory, reads model,
// data and command files, counts the declarations in them and answers solve with those counts.

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Ampl {
	static final Set<String> COMMANDS = new HashSet<>(Arrays.asList(("model data include commands option cd print"
			+ " printf display reset quit exit end solve let fix unfix drop restore objective close delete purge"
			+ " redeclare reload remove show update expand xref load unload read write shell call check problem"
			+ " if for repeat break continue").split(" ")));
	static final Map<String, String> DECLS = new HashMap<>();
	static {
		for (String w : "set param table function suffix environ".split(" "))
			DECLS.put(w, w);
		for (String w : "var arc".split(" "))
			DECLS.put(w, "variables");
		for (String w : "subject subj s.t. node".split(" "))
			DECLS.put(w, "constraints");
		for (String w : "minimize maximize".split(" "))
			DECLS.put(w, "objectives");
	}
	/** "> file" or ">> file" at the end of a statement. */
	static final Pattern REDIRECTION = Pattern.compile("\\s(>>?)\\s*('[^']*'|\"[^\"]*\"|[^\\s'\"<>]+)\\s*$");

	final PrintStream stdout = new PrintStream(new FileOutputStream(FileDescriptor.out), false);
	PrintStream out = stdout;
	final Map<String, String> options = new HashMap<>();
	final Map<String, Integer> counts = new TreeMap<>();
	Path cwd = Paths.get("").toAbsolutePath();
	boolean dataMode;

	public static void main(String[] args) throws IOException {
		Ampl ampl = new Ampl();
		String prompt1 = System.getenv("prompt1");
		ampl.options.put("prompt1", prompt1 != null ? prompt1 : "ampl: ");
		Input in = new Input(new BufferedReader(new InputStreamReader(System.in)), ampl);
		for (String s; (s = in.next()) != null;) {
			if (!ampl.execute(s))
				ampl.out.println("syntax error");
			ampl.out.flush();
		}
	}

	/** Statements of a file or of the standard input, each with its line and offset. */
	static class Input {
		final Reader reader;
		final Ampl console;
		int offset, line = 1, startOffset, startLine;

		/** console: the standard input, with a prompt before each statement; else null. */
		Input(Reader reader, Ampl console) {
			this.reader = reader;
			this.console = console;
		}

		int read() throws IOException {
			int c = reader.read();
			if (c >= 0)
				offset++;
			if (c == '\n')
				line++;
			return c;
		}

		/**
		 * The next statement without its ";", or null at the end. Comments are left out; an
		 * include statement ends at its line's end.
		 */
		String next() throws IOException {
			if (console != null) {
				console.prompt();
			}
			StringBuilder s = new StringBuilder();
			char quote = 0;
			for (int c; (c = read()) >= 0;) {
				if (quote == 0 && s.toString().isBlank()) {
					startOffset = offset - 1;
					startLine = line;
				}
				if (quote != 0) {
					quote = c == quote ? 0 : quote;
				} else if (c == '\'' || c == '"') {
					quote = (char) c;
				} else if (c == '#') {
					while (c >= 0 && c != '\n')
						c = read();
				} else if (c == '*' && s.length() > 0 && s.charAt(s.length() - 1) == '/') {
					s.setLength(s.length() - 1);
					for (int prev = 0; c >= 0 && !(prev == '*' && c == '/');) {
						prev = c;
						c = read();
					}
					continue;
				} else if (c == ';') {
					skipLineEnd();
					return s.toString();
				}
				if (c == '\n' && s.toString().isBlank() && console != null) {
					console.prompt();
				} else if (c == '\n' && s.toString().trim().matches("include\\s.*")) {
					return s.toString();
				}
				if (c >= 0)
					s.append((char) c);
			}
			return s.toString().isBlank() ? null : s.toString();
		}

		/** The rest of the statement's line, where it is blank and already there, is passed over. */
		void skipLineEnd() throws IOException {
			while (console != null && reader.ready()) {
				reader.mark(1);
				int c = read();
				if (c == '\n')
					return;
				if (c != ' ' && c != '\t' && c != '\r') {
					reader.reset();
					offset--;
					return;
				}
			}
		}
	}

	/** Writes the prompt, option prompt1, as a write of its own. */
	void prompt() {
		stdout.print(options.get("prompt1"));
		stdout.flush();
	}

	/** Runs one statement; false for a statement that starts with no command or declaration word. */
	boolean execute(String statement) throws IOException {
		String s = statement.trim();
		PrintStream previous = out;
		Matcher m = REDIRECTION.matcher(s);
		// A declaration's '>' is part of it, not a redirection.
		if (m.find() && !m.group(2).startsWith("(") && !DECLS.containsKey(firstWord(s))) {
			s = s.substring(0, m.start()).trim();
			out = new PrintStream(new FileOutputStream(cwd.resolve(unquote(m.group(2))).toFile(), m.group(1).length() == 2));
		}
		try {
			return run(s);
		} finally {
			if (out != previous)
				out.close();
			out = previous;
		}
	}

	/** A statement's command or declaration word. */
	static String firstWord(String s) {
		return s.split("[\\s({\\[]", 2)[0];
	}

	boolean run(String s) throws IOException {
		String word = firstWord(s);
		String rest = s.substring(word.length()).trim();
		// Any statement but a data statement ends data mode; "data;" starts it again.
		if (!word.equals("param") && !word.equals("set"))
			dataMode = false;
		switch (word) {
		case "option": {
			String[] nameValue = rest.split("\\s+", 2);
			if (nameValue.length == 1) {
				out.println("option " + rest + " '" + options.getOrDefault(rest, "") + "';");
			} else {
				options.put(nameValue[0], unquote(nameValue[1]));
			}
			return true;
		}
		case "cd": {
			Path dir = cwd.resolve(unquote(rest)).normalize();
			if (rest.isEmpty())
				out.println(cwd);
			else if (Files.isDirectory(dir))
				cwd = dir;
			else
				out.println("cd: can't change to directory " + rest);
			return true;
		}
		case "print":
			List<String> items = new ArrayList<>();
			for (String item : rest.split(",(?=(?:[^']*'[^']*')*[^']*$)"))
				items.add(unquote(item.trim()));
			out.println(String.join(" ", items));
			return true;
		case "reset":
			options.keySet().retainAll(Arrays.asList("prompt1"));
			counts.clear();
			return true;
		case "quit":
		case "exit":
		case "end":
			out.flush();
			System.exit(0);
			return true;
		case "model":
		case "data":
			if (rest.isEmpty())
				dataMode = word.equals("data");
			else
				readFile(unquote(rest), word.equals("data"));
			return true;
		case "include":
		case "commands":
			readFile(unquote(rest), false);
			return true;
		case "solve":
			out.println(counts.getOrDefault("variables", 0) + " variables, " + counts.getOrDefault("constraints", 0)
					+ " constraints, " + counts.getOrDefault("objectives", 0) + " objectives read.");
			out.println("No solver is available here (ampl stand-in).");
			return true;
		default:
		}
		if (DECLS.containsKey(word)) {
			if (!dataMode)
				counts.merge(DECLS.get(word), 1, Integer::sum);
			return true;
		}
		return COMMANDS.contains(word) || word.isEmpty();
	}

	/** Reads a file found in the current directory or in a folder of option ampl_include. */
	void readFile(String name, boolean data) throws IOException {
		List<Path> dirs = new ArrayList<>(Arrays.asList(cwd));
		for (String dir : options.getOrDefault("ampl_include", "").split("\\s+"))
			if (!dir.isEmpty())
				dirs.add(cwd.resolve(dir));
		Path file = null;
		for (Path dir : dirs)
			if (file == null && Files.isRegularFile(dir.resolve(name)))
				file = dir.resolve(name).normalize();
		if (file == null) {
			out.println("Can't find file \"" + name + "\"");
			return;
		}
		boolean outerMode = dataMode;
		dataMode = data;
		Input in = new Input(new StringReader(new String(Files.readAllBytes(file))), null);
		for (String s; (s = in.next()) != null;) {
			if (!execute(s)) {
				out.println(file + ", line " + in.startLine + " (offset " + in.startOffset + "):");
				out.println("\tsyntax error");
				break;
			}
		}
		dataMode = outerMode;
	}

	static String unquote(String s) {
		if (s.length() >= 2 && (s.charAt(0) == '\'' || s.charAt(0) == '"') && s.endsWith(s.substring(0, 1))) {
			String q = s.substring(0, 1);
			return s.substring(1, s.length() - 1).replace(q + q, q);
		}
		return s;
	}
}
