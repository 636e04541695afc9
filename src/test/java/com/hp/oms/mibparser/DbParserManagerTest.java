/*
 * Tests DbParserManager.main and ParserManager.main end to end: each test writes MIB files under
 * DeviceType<n> folders of a temporary root, inserts one oms3_mibfile row per file, runs a program
 * with the root path and a starting id, then reads the row's columns back. setUp opens the
 * connection and clears the id range before each test, and tearDown clears it again afterwards.
 * The assertions expect parseflag 1 for a parsed file, 3 for a missing import, 2 for text that is
 * no MIB, and untouched columns for rows the run skips.
 */
package com.hp.oms.mibparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the database programs against the MariaDB that dbpool.properties names, on rows with ids
 * from 99001 up, which are removed afterwards.
 */
public class DbParserManagerTest {
	/**
	 * The module name is 905 characters long, so the "couldn't find referenced MIB" message built
	 * from it runs past the 800 characters that assertLongMessageCut expects the stored message to
	 * be cut to.
	 */
	private static final String LONG_MODULE = "LONG-" + "A".repeat(900);
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Connection db;
	private File root;

	@Before
	public void setUp() throws Exception {
		Properties pool = new Properties();
		// The path is relative, so the tests must run with the project folder as the working
		// directory.
		pool.load(new FileInputStream("dbpool.properties"));
		db = DriverManager.getConnection(pool.getProperty("poolMibParser.url"),
				pool.getProperty("poolMibParser.user"), pool.getProperty("poolMibParser.password"));
		// Clearing the range before the test as well removes rows left behind by a run that
		// stopped before its @After, so the fixed ids start free.
		tearDown();
		root = folder.getRoot();
	}

	@After
	public void tearDown() throws Exception {
		// This range covers every id the tests insert, 99001 to 99012.
		db.createStatement().executeUpdate("DELETE FROM oms3_mibfile WHERE id BETWEEN 99001 AND 99099");
	}

	/** Adds a pending row for device type level DeviceType<deviceType> of manufacturer 5, domain 2. */
	private void row(int id, int deviceType, String file, String text) throws Exception {
		// The file goes into DeviceType<deviceType> under the root; the programs write their
		// output to an xml folder inside it, as the XML paths in the tests show.
		File dir = new File(root, "DeviceType" + deviceType);
		dir.mkdirs();
		// A null text copies the fixture of the same name from src/test/resources/mibs, and any
		// other text is written as the file's content in UTF-8.
		if (text == null) {
			Files.copy(new File("src/test/resources/mibs", file).toPath(), new File(dir, file).toPath());
		} else {
			Files.write(new File(dir, file).toPath(), text.getBytes(StandardCharsets.UTF_8));
		}
		// Manufacturer 5 matches the Manufacturer5 folder of the first test. The result columns
		// are left unset, and an untouched row reads back as "0|null|null|null".
		PreparedStatement insert = db.prepareStatement("INSERT INTO oms3_mibfile "
				+ "(id, manufacturerid, domainid, devicetypeid, mibfilename) VALUES (?, 5, 2, ?, ?)");
		insert.setInt(1, id);
		insert.setInt(2, deviceType);
		insert.setString(3, file);
		insert.executeUpdate();
	}

	private void longImportRow(int id, int deviceType) throws Exception {
		// The imported module exists nowhere, so the load fails with a message that quotes the
		// whole 905-character name.
		row(id, deviceType, "LONG-MIB", "LONG-MIB DEFINITIONS ::= BEGIN IMPORTS x FROM " + LONG_MODULE + "; END");
	}

	/** parseflag, xmlfilename, mibmodelname and parseexeption of a row, joined by "|". */
	private String result(int id) throws Exception {
		PreparedStatement select = db.prepareStatement(
				"SELECT parseflag, xmlfilename, mibmodelname, parseexeption FROM oms3_mibfile WHERE id = ?");
		select.setInt(1, id);
		ResultSet rs = select.executeQuery();
		// This assumes the row exists; the result of next() is not checked.
		rs.next();
		// Null columns print as "null". For example, a parsed row gives
		// "1|ACME-DEV-MIB.xml|ACME-DEV-MIB|".
		return rs.getInt(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4);
	}

	private void assertLongMessageCut(int id) throws Exception {
		// This takes the fourth field, which holds only while the message contains no "|" itself.
		String message = result(id).split("\\|")[3];
		assertEquals(800, message.length());
		assertTrue(message.contains("couldn't find referenced MIB 'LONG-AAA"));
	}

	@Test
	public void dbParserManagerParsesThePendingFilesOfOneLevel() throws Exception {
		// ACME-DEV-MIB imports ACME-MIB from the manufacturer's folder.
		File manufacturer = new File(root, "Manufacturer5");
		manufacturer.mkdirs();
		Files.copy(new File("src/test/resources/mibs/ACME-MIB").toPath(), new File(manufacturer, "ACME-MIB").toPath());
		row(99001, 99901, "ACME-DEV-MIB", "ACME-DEV-MIB DEFINITIONS ::= BEGIN IMPORTS acme FROM ACME-MIB;"
				+ " acmeDevice OBJECT IDENTIFIER ::= { acme 9 } END");
		// Each row is set up to give one outcome. 99006 sits under another device type (99902) and
		// must stay untouched, which shows that a run covers only the level of the starting id.
		row(99002, 99901, "ACME-MISSING-MIB", null);
		row(99003, 99901, "NOT-A-MIB", "This is no MIB.");
		row(99004, 99901, "ACME-MIB2-MIB", null);
		longImportRow(99005, 99901);
		row(99006, 99902, "ACME-TRAP-MIB", null);

		DbParserManager.main(new String[] { root.getPath(), "99001" });

		assertEquals("1|ACME-DEV-MIB.xml|ACME-DEV-MIB|", result(99001));
		File xml = new File(root, "DeviceType99901/xml/ACME-DEV-MIB.xml");
		// ACME-MIB puts acme at 1.3.6.1.4.1.4242, so { acme 9 } resolves to 1.3.6.1.4.1.4242.9.
		assertEquals("1.3.6.1.4.1.4242.9", MibFilesParserTest.xpath(xml, "//TREENODE[@name='acmeDevice']/@oid"));
		assertTrue(result(99002).startsWith("3|"));
		assertTrue(result(99002).contains("couldn't find referenced MIB 'ACME-NOWHERE-MIB'"));
		assertTrue(result(99003).startsWith("2|"));
		// This module parses (flag 1) but gets a fixed message. MibFilesParserTest shows that the
		// same module is not private.
		assertEquals("1|ACME-MIB2-MIB.xml|ACME-MIB2-MIB|解析为公共Mib文件，文件上传级别位置不正确，请删除，放在正确位置上。",
				result(99004));
		assertLongMessageCut(99005);
		assertEquals("0|null|null|null", result(99006));
	}

	@Test
	public void dbParserManagerWithOneArgumentParsesNothing() throws Exception {
		row(99001, 99901, "ACME-MIB", null);
		// Without the id argument, the row keeps its initial columns.
		DbParserManager.main(new String[] { root.getPath() });
		assertEquals("0|null|null|null", result(99001));
	}

	@Test
	public void parserManagerWritesTheMibElement() throws Exception {
		row(99011, 99903, "ACME-MIB", null);
		longImportRow(99012, 99903);

		DbParserManager.contextURL = ""; // as in a fresh run: ParserManager must set it itself
		ParserManager.main(new String[] { root.getPath(), "99011" });

		assertEquals("1|ACME-MIB.xml|ACME-MIB|", result(99011));
		File xml = new File(root, "DeviceType99903/xml/ACME-MIB.xml");
		// ParserManager's XML wraps the tree in a MIB element named after the module, whereas
		// MibFilesParser puts TREENODE elements directly under TREENODES.
		assertEquals("ACME-MIB", MibFilesParserTest.xpath(xml, "/TREENODES/MIB/@name"));
		assertEquals("acme", MibFilesParserTest.xpath(xml, "/TREENODES/MIB/TREENODE[1]/@name"));
		assertEquals("Link state.", MibFilesParserTest.xpath(xml, "//TREENODE[@name='acmeLinkStatus']/@desc"));
		assertLongMessageCut(99012);
	}
}
