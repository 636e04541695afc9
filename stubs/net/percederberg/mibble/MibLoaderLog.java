/*
 * Stand-in for the Mibble MIB parser, which no reachable package registry serves. Written from
 * this project's callers, with only the members they use.
 */
package net.percederberg.mibble;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The problems met by one load, in the order they were met.
 */
public class MibLoaderLog {
	private final List<LogEntry> entries = new ArrayList<LogEntry>();

	void add(String message) {
		entries.add(new LogEntry(message));
	}

	public Iterator<LogEntry> entries() {
		return entries.iterator();
	}

	public static class LogEntry {
		private final String message;

		LogEntry(String message) {
			this.message = message;
		}

		public String getMessage() {
			return message;
		}
	}
}
