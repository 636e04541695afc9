/*
 * Stand-in for the Mibble MIB parser, which no reachable package registry serves. Written from
 * this project's callers, with only the members they use.
 */
package net.percederberg.mibble.type;

import java.util.List;

import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibValueSymbol;

/**
 * INTEGER, directly or through a named type, with its named numbers.
 */
public class IntegerType extends MibType {
	private final MibValueSymbol[] symbols;

	public IntegerType(List<MibValueSymbol> symbols) {
		this.symbols = symbols == null ? new MibValueSymbol[0] : symbols.toArray(new MibValueSymbol[0]);
	}

	public MibValueSymbol[] getAllSymbols() {
		return symbols;
	}
}
