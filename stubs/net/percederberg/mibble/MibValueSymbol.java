/*
 * Stand-in for the Mibble MIB parser, which no reachable package registry serves. Written from
 * this project's callers, with only the members they use.
 */
package net.percederberg.mibble;

import java.util.ArrayList;

import net.percederberg.mibble.value.ObjectIdentifierValue;

/**
 * A named value: an OID in the loader's tree, a trap number or a named number.
 */
public class MibValueSymbol extends MibSymbol {
	MibType type;
	MibValue value;

	public MibValueSymbol(String name, MibType type, MibValue value) {
		super(name);
		this.type = type;
		this.value = value;
	}

	public MibType getType() {
		return type;
	}

	public MibValue getValue() {
		return value;
	}

	/**
	 * The symbol of the nearest named node above this one's OID; null above iso and for values
	 * that are no OID.
	 */
	public MibValueSymbol getParent() {
		return value instanceof ObjectIdentifierValue ? ((ObjectIdentifierValue) value).namedParent() : null;
	}

	/**
	 * The nearest named nodes below this one's OID, by arc.
	 */
	public MibValueSymbol[] getChildren() {
		ArrayList<MibValueSymbol> children = new ArrayList<MibValueSymbol>();
		if (value instanceof ObjectIdentifierValue) {
			((ObjectIdentifierValue) value).namedChildren(children);
		}
		return children.toArray(new MibValueSymbol[0]);
	}

	public int getChildCount() {
		return getChildren().length;
	}
}
