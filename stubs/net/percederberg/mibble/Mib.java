/*
 * Stand-in for the Mibble MIB parser, which no reachable package registry serves. Written from
 * this project's callers, with only the members they use.
 */
package net.percederberg.mibble;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One loaded MIB module.
 */
public class Mib {
	private final String name;
	final List<MibSymbol> symbols = new ArrayList<MibSymbol>();
	final Map<String, MibValueSymbol> values = new HashMap<String, MibValueSymbol>();
	final Map<String, MibType> types = new HashMap<String, MibType>();

	Mib(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The module's own type and value symbols, in file order.
	 */
	public Collection<MibSymbol> getAllSymbols() {
		return symbols;
	}
}
