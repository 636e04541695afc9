/*
 * Stand-in for the Mibble MIB parser, which no reachable package registry serves. Written from
 * this project's callers, with only the members they use.
 */
package net.percederberg.mibble.snmp;

public class SnmpObjectGroup extends SnmpType {
	public SnmpObjectGroup(String description) {
		super(description);
	}
}
