/*
 * Stand-in for the Mibble MIB parser, which no reachable package registry serves. Written from
 * this project's callers, with only the members they use.
 */
package net.percederberg.mibble.value;

import java.util.List;
import java.util.TreeMap;

import net.percederberg.mibble.MibValue;
import net.percederberg.mibble.MibValueSymbol;

/**
 * A node of the OID tree that one loader shares among all the modules it loads.
 */
public class ObjectIdentifierValue extends MibValue {
	private final ObjectIdentifierValue parent;
	private final int value;
	private final TreeMap<Integer, ObjectIdentifierValue> children = new TreeMap<Integer, ObjectIdentifierValue>();
	/**
	 * The first symbol defined at this node, or null for an unnamed arc.
	 */
	public MibValueSymbol symbol;

	public ObjectIdentifierValue(ObjectIdentifierValue parent, int value) {
		this.parent = parent;
		this.value = value;
	}

	/**
	 * The child node at this arc, created when it is first asked for.
	 */
	public ObjectIdentifierValue child(int arc) {
		ObjectIdentifierValue child = children.get(arc);
		if (child == null) {
			child = new ObjectIdentifierValue(this, arc);
			children.put(arc, child);
		}
		return child;
	}

	public MibValueSymbol namedParent() {
		for (ObjectIdentifierValue node = parent; node != null; node = node.parent) {
			if (node.symbol != null) {
				return node.symbol;
			}
		}
		return null;
	}

	public void namedChildren(List<MibValueSymbol> out) {
		for (ObjectIdentifierValue child : children.values()) {
			if (child.symbol != null) {
				out.add(child.symbol);
			} else {
				child.namedChildren(out);
			}
		}
	}

	/**
	 * The last arc.
	 */
	public int getValue() {
		return value;
	}

	public String getName() {
		return symbol == null ? null : symbol.getName();
	}

	public String toString() {
		return parent == null ? String.valueOf(value) : parent + "." + value;
	}
}
