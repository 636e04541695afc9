/*
 * Tests MibFilesParser on fixture MIBs: each test copies a file into a temporary folder, calls
 * parseMib, and reads back the xml/<module>.xml that the parser writes beside the file, using
 * XPath. The checks cover the nesting of SMIv2 nodes, the flat layout of SMIv1 traps, the trap,
 * trapoid, symbol and desc attributes, the private flag, and a failing import that leaves no XML.
 */
package com.hp.oms.mibparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.xml.xpath.XPathFactory;

import net.percederberg.mibble.MibLoaderException;
import net.percederberg.mibble.MibLoaderLog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

public class MibFilesParserTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Copies a MIB of src/test/resources/mibs into the temporary folder and returns its path. */
	private String copy(String name) throws Exception {
		// Copying keeps the xml folder that the parser creates beside the MIB out of
		// src/test/resources.
		File file = new File(folder.getRoot(), name);
		Files.copy(new File("src/test/resources/mibs", name).toPath(), file.toPath());
		return file.getPath();
	}

	/**
	 * The result is the string form of the expression, so count() gives text such as "3" and a
	 * missing node gives an empty string. DbParserManagerTest also uses this helper.
	 */
	static String xpath(File xml, String expression) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(expression, new InputSource(xml.toURI().toString()));
	}

	@Test
	public void smiV2ModuleBecomesANestedTreeInArcOrder() throws Exception {
		MibFilesParser parser = new MibFilesParser(copy("ACME-MIB"));
		assertEquals("ACME-MIB", parser.parseMib().getName());
		assertTrue(parser.isPrivate());

		File xml = new File(folder.getRoot(), "xml/ACME-MIB.xml");
		String acme = "/TREENODES/TREENODE[@oid='1']/TREENODE[@oid='1.3']/TREENODE[@oid='1.3.6']"
				+ "/TREENODE[@oid='1.3.6.1']/TREENODE[@name='private']/TREENODE[@name='enterprises']"
				+ "/TREENODE[@name='acme' and @oid='1.3.6.1.4.1.4242']";
		// Children come in arc order: acmeEnabled (.1.1) before acmeLinkStatus (.1.2).
		assertEquals("acmeEnabled", xpath(xml, acme + "/TREENODE[@name='acmeObjects']/TREENODE[1]/@name"));
		// Named numbers are written as label(number) and joined by ";".
		assertEquals("true(1);false(2)", xpath(xml, acme + "/TREENODE/TREENODE[1]/@symbol"));
		assertEquals("acmeLinkStatus", xpath(xml, acme + "/TREENODE[@name='acmeObjects']/TREENODE[2]/@name"));
		assertEquals("up(1);down(2)", xpath(xml, acme + "/TREENODE/TREENODE[2]/@symbol"));
		// An object gets trap "0", while notifications and notification groups get "1".
		assertEquals("0", xpath(xml, acme + "/TREENODE/TREENODE[2]/@trap"));

		String notification = acme + "/TREENODE[@name='acmeLinkDown']";
		assertEquals("1", xpath(xml, notification + "/@trap"));
		// The objects keep the order in which the notification lists them, not arc order, each
		// written as name(oid).
		assertEquals("acmeLinkStatus(1.3.6.1.4.1.4242.1.2);acmeEnabled(1.3.6.1.4.1.4242.1.1)",
				xpath(xml, notification + "/@trapoid"));
		String group = acme + "/TREENODE[@name='acmeNotifications']";
		assertEquals("1", xpath(xml, group + "/@trap"));
		assertEquals("acmeLinkDown(1.3.6.1.4.1.4242.2)", xpath(xml, group + "/@trapoid"));
		assertEquals("All notifications.", xpath(xml, group + "/@desc"));
	}

	@Test
	public void smiV1TrapsStayFlatInIdxOrder() throws Exception {
		MibFilesParser parser = new MibFilesParser(copy("ACME-TRAP-MIB"));
		parser.parseMib();
		assertTrue(parser.isPrivate());

		File xml = new File(folder.getRoot(), "xml/ACME-TRAP-MIB.xml");
		// SMIv1 traps are not nested under their enterprise. They appear as siblings of iso,
		// ordered by trap number. For example, trap 1 of enterprise 1.3.6.1.4.1.4243 becomes oid
		// 1.3.6.1.4.1.4243.0.1.
		assertEquals("3", xpath(xml, "count(/TREENODES/TREENODE)"));
		assertEquals("iso", xpath(xml, "/TREENODES/TREENODE[1]/@name"));
		assertEquals("acmeCold", xpath(xml, "/TREENODES/TREENODE[2]/@name"));
		assertEquals("1.3.6.1.4.1.4243.0.1", xpath(xml, "/TREENODES/TREENODE[2]/@oid"));
		assertEquals("acmeHot", xpath(xml, "/TREENODES/TREENODE[3]/@name"));
		assertEquals("1.3.6.1.4.1.4243.0.3", xpath(xml, "/TREENODES/TREENODE[3]/@oid"));
		assertEquals("1", xpath(xml, "/TREENODES/TREENODE[3]/@trap"));
		// The trap's VARIABLES are written in the same name(oid) form as a notification's objects.
		assertEquals("acmeTemp(1.3.6.1.4.1.4243.1)", xpath(xml, "/TREENODES/TREENODE[3]/@trapoid"));
	}

	@Test
	public void moduleUnderMib2IsNotPrivate() throws Exception {
		MibFilesParser parser = new MibFilesParser(copy("ACME-MIB2-MIB"));
		parser.parseMib();
		// A module that hangs below mib-2 rather than under enterprises is reported as not
		// private.
		assertFalse(parser.isPrivate());
	}

	@Test
	public void missingImportThrowsAndWritesNoXml() throws Exception {
		MibFilesParser parser = new MibFilesParser(copy("ACME-MISSING-MIB"));
		MibLoaderException e = assertThrows(MibLoaderException.class, parser::parseMib);
		MibLoaderLog.LogEntry first = (MibLoaderLog.LogEntry) e.getLog().entries().next();
		assertTrue(first.getMessage().contains("couldn't find referenced"));
		// A failed load creates no xml folder at all, not even an empty one.
		assertFalse(new File(folder.getRoot(), "xml").exists());
	}
}
