/*
 * Stand-in for the Mibble MIB parser, which no reachable package registry serves. Written from
 * this project's callers, with only the members they use.
 */
package net.percederberg.mibble.value;

import net.percederberg.mibble.MibValue;

public class NumberValue extends MibValue {
	private final long value;

	public NumberValue(long value) {
		this.value = value;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
