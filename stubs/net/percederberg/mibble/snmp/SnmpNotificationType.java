/*
 * Stand-in for the Mibble MIB parser, which no reachable package registry serves. Written from
 * this project's callers, with only the members they use.
 */
package net.percederberg.mibble.snmp;

import java.util.List;

import net.percederberg.mibble.value.ObjectIdentifierValue;

public class SnmpNotificationType extends SnmpType {
	private final List<ObjectIdentifierValue> objects;

	public SnmpNotificationType(String description, List<ObjectIdentifierValue> objects) {
		super(description);
		this.objects = objects;
	}

	public List<ObjectIdentifierValue> getObjects() {
		return objects;
	}
}
