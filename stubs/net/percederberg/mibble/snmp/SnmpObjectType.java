/*
 * Stand-in for the Mibble MIB parser, which no reachable package registry serves. Written from
 * this project's callers, with only the members they use.
 */
package net.percederberg.mibble.snmp;

import net.percederberg.mibble.MibType;

public class SnmpObjectType extends SnmpType {
	private final MibType syntax;

	public SnmpObjectType(String description, MibType syntax) {
		super(description);
		this.syntax = syntax;
	}

	public MibType getSyntax() {
		return syntax;
	}
}
