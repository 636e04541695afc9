/*
 * Stand-in for the Mibble MIB parser, which no reachable package registry serves. Written from
 * this project's callers, with only the members they use.
 */
package net.percederberg.mibble.snmp;

import net.percederberg.mibble.MibType;

/**
 * A type given by an SNMP macro such as OBJECT-IDENTITY or MODULE-IDENTITY.
 */
public class SnmpType extends MibType {
	private final String description;

	public SnmpType(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
