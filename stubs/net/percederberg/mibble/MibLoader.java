/*
 * Stand-in for the Mibble MIB parser, which no reachable package registry serves. Written from
 * this project's callers, with only the members they use.
 */
package net.percederberg.mibble;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.percederberg.mibble.snmp.SnmpNotificationGroup;
import net.percederberg.mibble.snmp.SnmpNotificationType;
import net.percederberg.mibble.snmp.SnmpObjectGroup;
import net.percederberg.mibble.snmp.SnmpObjectType;
import net.percederberg.mibble.snmp.SnmpTrapType;
import net.percederberg.mibble.snmp.SnmpType;
import net.percederberg.mibble.type.IntegerType;
import net.percederberg.mibble.value.NumberValue;
import net.percederberg.mibble.value.ObjectIdentifierValue;

/**
 * Loads SMIv1 and SMIv2 modules. Imports are looked for in the importing file's folder, then in
 * the added folders, then among the standard MIBs under "mibs/" on the classpath; each module is
 * loaded once, and all share one OID tree.
 */
public class MibLoader {
	private static final List<String> BUILTIN_TYPES = Arrays.asList(
			"OBJECT", "OCTET", "SEQUENCE", "CHOICE", "BITS", "NULL", "BOOLEAN");
	private static final List<String> LIST_CLAUSES = Arrays.asList("OBJECTS", "NOTIFICATIONS", "VARIABLES");
	private final List<File> dirs = new ArrayList<File>();
	private final Map<String, Mib> mibs = new HashMap<String, Mib>();
	private final ObjectIdentifierValue[] roots = new ObjectIdentifierValue[3];
	private MibLoaderLog log;

	public MibLoader() {
		String[] names = { "ccitt", "iso", "joint-iso-ccitt" };
		for (int i = 0; i < roots.length; i++) {
			roots[i] = new ObjectIdentifierValue(null, i);
			roots[i].symbol = new MibValueSymbol(names[i], new MibType(), roots[i]);
		}
	}

	public void addDirs(File[] dirs) {
		this.dirs.addAll(Arrays.asList(dirs));
	}

	public Mib load(File file) throws IOException, MibLoaderException {
		log = new MibLoaderLog();
		return load(file.getName(), new FileInputStream(file), file.getParentFile());
	}

	private Mib load(String fileName, InputStream in, File dir) throws IOException, MibLoaderException {
		try (InputStream stream = in) {
			return new Parser(fileName, new String(stream.readAllBytes(), StandardCharsets.UTF_8), dir).module();
		}
	}

	/** An unresolved reference to a named type. */
	private static class Ref {
		String name;
		List<MibValueSymbol> named;
		int line;
	}

	/** A value assignment as written, resolved once the whole module is read. */
	private static class Def {
		MibValueSymbol symbol;
		int line;
		String macro;
		String description;
		String enterprise;
		Object syntax;
		List<String> list;
		List<String> oid;
		long number;
	}

	private class Parser {
		private final String fileName;
		private final File dir;
		private final List<String> tokens = new ArrayList<String>();
		private final List<Integer> lines = new ArrayList<Integer>();
		private int pos;
		private Mib mib;
		private final Map<String, Mib> imports = new HashMap<String, Mib>();
		private final Map<String, Object> types = new LinkedHashMap<String, Object>();
		private final Map<String, Def> defs = new LinkedHashMap<String, Def>();

		/**
		 * Splits the text into tokens; a quoted string becomes one token that keeps its opening
		 * quote, so it never equals a keyword.
		 */
		Parser(String fileName, String text, File dir) {
			this.fileName = fileName;
			this.dir = dir;
			int line = 1;
			int length = text.length();
			for (int i = 0; i < length;) {
				char c = text.charAt(i);
				int start = i;
				int tokenLine = line;
				if (c == '\n') {
					line++;
					i++;
					continue;
				} else if (Character.isWhitespace(c)) {
					i++;
					continue;
				} else if (text.startsWith("--", i)) {
					while (i < length && text.charAt(i) != '\n') {
						i++;
					}
					continue;
				} else if (c == '"') {
					StringBuilder s = new StringBuilder("\"");
					for (i++; i < length; i++) {
						char d = text.charAt(i);
						if (d == '\n') {
							line++;
						}
						if (d == '"' && !text.startsWith("\"\"", i)) {
							break;
						}
						s.append(d);
						if (d == '"') {
							i++;
						}
					}
					i++;
					tokens.add(s.toString());
					lines.add(tokenLine);
					continue;
				} else if (c == '\'') {
					i = text.indexOf('\'', i + 1) + 1;
					if (i == 0) {
						i = length;
					}
					while (i < length && Character.isLetter(text.charAt(i))) {
						i++;
					}
				} else if (text.startsWith("::=", i)) {
					i += 3;
				} else if (text.startsWith("..", i)) {
					i += 2;
				} else if (Character.isLetterOrDigit(c) || c == '-' && i + 1 < length && Character.isDigit(text.charAt(i + 1))) {
					for (i++; i < length; i++) {
						char d = text.charAt(i);
						if (!Character.isLetterOrDigit(d) && d != '_' && (d != '-' || text.startsWith("--", i))) {
							break;
						}
					}
				} else {
					i++;
				}
				tokens.add(text.substring(start, i));
				lines.add(tokenLine);
			}
		}

		/**
		 * This stub stops at the first problem, so a failed load logs exactly one entry, whereas
		 * Mibble keeps going and logs every error and warning it finds.
		 */
		private MibLoaderException error(int line, String message) {
			String text = fileName + ":" + line + ": " + message;
			log.add(text);
			return new MibLoaderException(log, text);
		}

		private int line() {
			return lines.isEmpty() ? 1 : lines.get(Math.min(pos, lines.size() - 1));
		}

		private String peek() {
			return pos < tokens.size() ? tokens.get(pos) : "";
		}

		private String next() throws MibLoaderException {
			if (pos >= tokens.size()) {
				throw error(line(), "unexpected end of file");
			}
			return tokens.get(pos++);
		}

		private void expect(String token) throws MibLoaderException {
			int line = line();
			String found = next();
			if (!found.equals(token)) {
				throw error(line, "syntax error: '" + token + "' expected, found '" + found + "'");
			}
		}

		private long number() throws MibLoaderException {
			int line = line();
			String found = next();
			if (!found.matches("-?\\d+")) {
				throw error(line, "syntax error: number expected, found '" + found + "'");
			}
			return Long.parseLong(found);
		}

		private void skipPast(String token) throws MibLoaderException {
			while (!next().equals(token)) {
			}
		}

		/** Skips a bracketed block, nested ones included, that starts at the current token. */
		private void skipBlock() throws MibLoaderException {
			int depth = 0;
			do {
				String token = next();
				if (token.equals("{") || token.equals("(")) {
					depth++;
				} else if (token.equals("}") || token.equals(")")) {
					depth--;
				}
			} while (depth > 0);
		}

		/** The tokens inside the braces that start at the current token, commas left out. */
		private List<String> braces() throws MibLoaderException {
			List<String> inside = new ArrayList<String>();
			expect("{");
			while (!peek().equals("}")) {
				String token = next();
				if (!token.equals(",")) {
					inside.add(token);
				}
			}
			next();
			return inside;
		}

		Mib module() throws IOException, MibLoaderException {
			int line = line();
			String name = next();
			if (peek().equals("{")) {
				skipBlock();
			}
			if (!next().equals("DEFINITIONS")) {
				throw error(line, "syntax error: no MIB module definition");
			}
			skipPast("::=");
			expect("BEGIN");
			mib = new Mib(name);
			mibs.put(name, mib);
			while (!peek().equals("END")) {
				if (peek().equals("EXPORTS")) {
					skipPast(";");
				} else if (peek().equals("IMPORTS")) {
					imports();
				} else {
					assignment();
				}
			}
			for (Map.Entry<String, Object> type : types.entrySet()) {
				mib.types.put(type.getKey(), resolve(type.getValue()));
			}
			for (Def def : defs.values()) {
				value(def);
			}
			for (Def def : defs.values()) {
				def.symbol.type = snmpType(def);
			}
			return mib;
		}

		private void imports() throws IOException, MibLoaderException {
			next();
			List<String> names = new ArrayList<String>();
			while (!peek().equals(";")) {
				int line = line();
				String token = next();
				if (token.equals("FROM")) {
					Mib from = importModule(next(), line);
					for (String name : names) {
						imports.put(name, from);
					}
					names.clear();
				} else if (!token.equals(",")) {
					names.add(token);
				}
			}
			next();
		}

		private Mib importModule(String name, int line) throws IOException, MibLoaderException {
			Mib loaded = mibs.get(name);
			if (loaded != null) {
				return loaded;
			}
			List<File> search = new ArrayList<File>();
			if (dir != null) {
				search.add(dir);
			}
			search.addAll(dirs);
			for (File folder : search) {
				File[] files = folder.listFiles();
				for (int i = 0; files != null && i < files.length; i++) {
					String fileName = files[i].getName();
					if (files[i].isFile() && (fileName.equals(name) || fileName.startsWith(name + "."))) {
						return load(fileName, new FileInputStream(files[i]), folder);
					}
				}
			}
			InputStream standard = MibLoader.class.getResourceAsStream("/mibs/" + name + ".mib");
			if (standard == null) {
				throw error(line, "couldn't find referenced MIB '" + name + "'");
			}
			return load(name + ".mib", standard, null);
		}

		private void assignment() throws MibLoaderException {
			int line = line();
			String name = next();
			if (!Character.isLetter(name.charAt(0))) {
				throw error(line, "syntax error at '" + name + "'");
			}
			if (peek().equals("MACRO")) {
				skipPast("END");
				return;
			}
			if (peek().equals("::=")) {
				next();
				// Here a TEXTUAL-CONVENTION is stored as its bare SYNTAX type and its other
				// clauses are dropped, whereas Mibble gives it an SnmpTextualConvention type.
				if (peek().equals("TEXTUAL-CONVENTION")) {
					skipPast("SYNTAX");
				}
				types.put(name, type());
				mib.symbols.add(new MibSymbol(name));
				return;
			}
			Def def = new Def();
			def.symbol = new MibValueSymbol(name, null, null);
			def.line = line;
			def.macro = next();
			int start = pos;
			while (!peek().equals("::=")) {
				next();
			}
			int end = pos;
			List<String> clauses = tokens.subList(start, end);
			int at = clauses.indexOf("DESCRIPTION") + 1;
			if (at > 0 && at < clauses.size()) {
				def.description = clauses.get(at).substring(1);
			}
			at = clauses.indexOf("ENTERPRISE") + 1;
			if (at > 0 && at < clauses.size()) {
				def.enterprise = clauses.get(at);
			}
			for (String clause : LIST_CLAUSES) {
				at = clauses.indexOf(clause) + 1;
				if (at > 0) {
					pos = start + at;
					def.list = braces();
				}
			}
			at = clauses.indexOf("SYNTAX") + 1;
			if (at > 0 && def.macro.equals("OBJECT-TYPE")) {
				pos = start + at;
				def.syntax = type();
			}
			pos = end + 1;
			if (peek().equals("{")) {
				def.oid = braces();
			} else {
				def.number = number();
			}
			defs.put(name, def);
			mib.values.put(name, def.symbol);
			mib.symbols.add(def.symbol);
		}

		/**
		 * Reads a type. INTEGER gives an IntegerType, the other built-in types a plain MibType, and a
		 * type name a Ref that is resolved once the whole module is read.
		 */
		private Object type() throws MibLoaderException {
			int line = line();
			String name = next();
			// Tags in brackets are skipped here, whereas Mibble keeps them on the type.
			if (name.equals("[")) {
				skipPast("]");
				if (peek().equals("IMPLICIT") || peek().equals("EXPLICIT")) {
					next();
				}
				return type();
			}
			if (name.equals("OBJECT") || name.equals("OCTET")) {
				next();
			} else if (name.equals("SEQUENCE") && peek().equals("OF")) {
				next();
				type();
			} else if (name.equals("SEQUENCE") || name.equals("CHOICE")) {
				// SEQUENCE and CHOICE bodies are skipped and give a plain MibType here, whereas
				// Mibble builds sequence and choice types with their elements.
				skipBlock();
			}
			List<MibValueSymbol> named = null;
			if (peek().equals("{")) {
				named = new ArrayList<MibValueSymbol>();
				next();
				while (!peek().equals("}")) {
					String label = next();
					if (!label.equals(",")) {
						expect("(");
						named.add(new MibValueSymbol(label, null, new NumberValue(number())));
						expect(")");
					}
				}
				next();
			}
			// Size and range constraints are skipped here, whereas Mibble keeps them as the type's
			// constraint.
			if (peek().equals("(")) {
				skipBlock();
			}
			if (name.equals("INTEGER")) {
				return new IntegerType(named);
			}
			if (BUILTIN_TYPES.contains(name)) {
				return new MibType();
			}
			Ref ref = new Ref();
			ref.name = name;
			ref.named = named;
			ref.line = line;
			return ref;
		}

		private MibType resolve(Object type) throws MibLoaderException {
			if (type instanceof MibType) {
				return (MibType) type;
			}
			Ref ref = (Ref) type;
			MibType base = null;
			if (types.containsKey(ref.name)) {
				base = resolve(types.get(ref.name));
			} else if (imports.containsKey(ref.name)) {
				base = imports.get(ref.name).types.get(ref.name);
			}
			if (base == null) {
				throw error(ref.line, "undefined type '" + ref.name + "'");
			}
			return base instanceof IntegerType && ref.named != null ? new IntegerType(ref.named) : base;
		}

		private MibValue value(Def def) throws MibLoaderException {
			if (def.symbol.value == null) {
				if (def.oid == null) {
					def.symbol.value = new NumberValue(def.number);
				} else {
					ObjectIdentifierValue oid = oid(def.oid, def.line);
					def.symbol.value = oid;
					if (oid.symbol == null) {
						oid.symbol = def.symbol;
					}
				}
			}
			return def.symbol.value;
		}

		/** Resolves OID components such as "iso org(3) dod(6) 1" or "enterprises 9". */
		private ObjectIdentifierValue oid(List<String> components, int line) throws MibLoaderException {
			ObjectIdentifierValue oid = null;
			for (int i = 0; i < components.size(); i++) {
				String name = components.get(i);
				boolean named = i + 1 < components.size() && components.get(i + 1).equals("(");
				String arc = named ? components.get(i + 2) : name;
				if (named) {
					i += 3;
				}
				if (Character.isDigit(arc.charAt(0))) {
					int number = Integer.parseInt(arc);
					oid = oid == null ? roots[number] : oid.child(number);
					if (named && oid.symbol == null) {
						oid.symbol = new MibValueSymbol(name, new MibType(), oid);
					}
				} else {
					oid = oid(name, line);
				}
			}
			return oid;
		}

		private ObjectIdentifierValue oid(String name, int line) throws MibLoaderException {
			MibValue value = lookup(name);
			if (!(value instanceof ObjectIdentifierValue)) {
				throw error(line, "undefined symbol '" + name + "'");
			}
			return (ObjectIdentifierValue) value;
		}

		private MibValue lookup(String name) throws MibLoaderException {
			MibValue value = null;
			if (defs.containsKey(name)) {
				value = value(defs.get(name));
			} else if (imports.containsKey(name)) {
				MibValueSymbol symbol = imports.get(name).values.get(name);
				value = symbol == null ? null : symbol.getValue();
			} else {
				for (ObjectIdentifierValue root : roots) {
					if (root.getName().equals(name)) {
						value = root;
					}
				}
			}
			return value;
		}

		private MibType snmpType(Def def) throws MibLoaderException {
			// A trap is no node of the tree, so names in its ENTERPRISE and VARIABLES clauses that
			// are nowhere defined (as in RFC-1215's own examples) are left out rather than refused.
			boolean trap = def.macro.equals("TRAP-TYPE");
			List<ObjectIdentifierValue> list = new ArrayList<ObjectIdentifierValue>();
			for (int i = 0; def.list != null && i < def.list.size(); i++) {
				MibValue value = trap ? lookup(def.list.get(i)) : oid(def.list.get(i), def.line);
				if (value instanceof ObjectIdentifierValue) {
					list.add((ObjectIdentifierValue) value);
				}
			}
			switch (def.macro) {
			case "OBJECT":
				return new MibType();
			case "OBJECT-TYPE":
				return new SnmpObjectType(def.description, def.syntax == null ? null : resolve(def.syntax));
			case "NOTIFICATION-TYPE":
				return new SnmpNotificationType(def.description, list);
			case "NOTIFICATION-GROUP":
				return new SnmpNotificationGroup(def.description, list);
			case "OBJECT-GROUP":
				return new SnmpObjectGroup(def.description);
			case "TRAP-TYPE":
				MibValue enterprise = lookup(def.enterprise);
				return new SnmpTrapType(def.description,
						enterprise instanceof ObjectIdentifierValue ? (ObjectIdentifierValue) enterprise : null, list);
			default:
				return new SnmpType(def.description);
			}
		}
	}
}
