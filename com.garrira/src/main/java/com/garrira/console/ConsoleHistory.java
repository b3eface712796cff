/*
 * Keeps entered commands in order with a cursor for stepping back and forth; add skips a command
 * equal to the last one and always moves the cursor past the end.
 */
package com.garrira.console;

import java.util.ArrayList;

public class ConsoleHistory {

	// Stores a collection of command lines
	private final ArrayList<String> lines;

	// Keeps track of the current line
	private int currentLine;

	public ConsoleHistory() {
		this.currentLine = 0;
		this.lines = new ArrayList<String>();
	}

	public void add(String command) {
		String previousCommand = "";
		if (!lines.isEmpty()) {
			previousCommand = lines.get(lines.size() - 1);
		}

		// Avoid repeated commands
		if (!command.equals(previousCommand)) {
			lines.add(command);
		}

		currentLine = lines.size();
	}

	public boolean canPrevious() {
		if (currentLine > 0) {
			return true;
		}
		return false;
	}

	public boolean canNext() {
		if (currentLine < lines.size()) {
			return true;
		}
		return false;
	}

	/**
	 * Callers must check canPrevious first; at cursor 0 this would index -1.
	 */
	public String getPrevious() {
		currentLine--;
		return lines.get(currentLine);
	}

	/**
	 * Stepping onto the slot past the last command returns "", e.g. with two lines, moving from 1
	 * to 2.
	 */
	public String getNext() {
		String value;
		currentLine++;

		if (currentLine == lines.size()) {
			value = "";
		} else {
			value = lines.get(currentLine);
		}

		return value;
	}
}
