/*
 * Stand-in for the Mibble MIB parser, which no reachable package registry serves. Written from
 * this project's callers, with only the members they use.
 */
package net.percederberg.mibble;

public class MibLoaderException extends Exception {
	private final MibLoaderLog log;

	MibLoaderException(MibLoaderLog log, String message) {
		super(message);
		this.log = log;
	}

	public MibLoaderLog getLog() {
		return log;
	}
}
