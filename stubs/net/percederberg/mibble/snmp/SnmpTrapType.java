/*
 * Stand-in for the Mibble MIB parser, which no reachable package registry serves. Written from
 * this project's callers, with only the members they use.
 */
package net.percederberg.mibble.snmp;

import java.util.List;

import net.percederberg.mibble.value.ObjectIdentifierValue;

/**
 * An SMIv1 TRAP-TYPE; the trap number is the symbol's value.
 */
public class SnmpTrapType extends SnmpType {
	private final ObjectIdentifierValue enterprise;
	private final List<ObjectIdentifierValue> variables;

	public SnmpTrapType(String description, ObjectIdentifierValue enterprise,
			List<ObjectIdentifierValue> variables) {
		super(description);
		this.enterprise = enterprise;
		this.variables = variables;
	}

	public ObjectIdentifierValue getEnterprise() {
		return enterprise;
	}

	public List<ObjectIdentifierValue> getVariables() {
		return variables;
	}
}
