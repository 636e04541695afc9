/*
 * Stand-in for the Mibble MIB parser, which no reachable package registry serves. Written from
 * this project's callers, with only the members they use.
 */
package net.percederberg.mibble;

/**
 * A type with nothing more to tell, such as OBJECT IDENTIFIER.
 */
public class MibType {
}
