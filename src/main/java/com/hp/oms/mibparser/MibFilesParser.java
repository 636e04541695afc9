/*
 * Loads one MIB file with the Mibble library, turns its value symbols into a JDOM tree of TREENODE
 * elements, and writes that tree as XML next to the MIB or into a chosen output directory.
 * parseMib first calls populateMibNode for every value symbol. That fills a map from OID string to
 * a detached element and walks up through parent symbols, so ancestors are registered too. A
 * second pass attaches each element under its parent OID in idx order and collects SMIv1 traps
 * into a separate sorted list. The finished document then goes to generateXmlFile, and isPrivate
 * reflects only the most recent parseMib call.
 */
package com.hp.oms.mibparser;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.percederberg.mibble.Mib;
import net.percederberg.mibble.MibLoader;
import net.percederberg.mibble.MibSymbol;
import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibValue;
import net.percederberg.mibble.MibValueSymbol;
import net.percederberg.mibble.snmp.SnmpNotificationGroup;
import net.percederberg.mibble.snmp.SnmpNotificationType;
import net.percederberg.mibble.snmp.SnmpObjectGroup;
import net.percederberg.mibble.snmp.SnmpObjectType;
import net.percederberg.mibble.snmp.SnmpTrapType;
import net.percederberg.mibble.snmp.SnmpType;
import net.percederberg.mibble.type.IntegerType;
import net.percederberg.mibble.value.NumberValue;
import net.percederberg.mibble.value.ObjectIdentifierValue;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class MibFilesParser {
	private static Logger log = Logger.getLogger(MibFilesParser.class);
	/**
	 * Extra directories searched for MIBs that the loaded file imports; stays null when none are
	 * given, and parseMib then adds no directories.
	 */
	private File[] paths = null;
	private File mibFile = null;
	/**
	 * Directory under which generateXmlFile creates its xml subdirectory.
	 */
	private File outPath = null;
	/**
	 * Set by parseMib: true when the parsed symbols produced a node with OID 1.3.6.1.4, false
	 * otherwise.
	 */
	private boolean privateFlag = false;
	
	public boolean isPrivate() {
		return privateFlag;
	}

	/**
	 * The output directory is the MIB file's parent, so the name must include a directory part.
	 */
	public MibFilesParser(String mibFileName) {
		mibFile = new File(mibFileName);
		outPath = new File(mibFile.getParent());
	}
	
	/**
	 * Each path name becomes a search directory; a null or empty array leaves paths null.
	 */
	public MibFilesParser(String[] pathNames, String mibFileName) {
		if (pathNames != null) {
			if (pathNames.length > 0) {
				paths = new File[pathNames.length];
			}
			int pathIndex = 0;
			for(String pathName : pathNames) {
				paths[pathIndex] = new File(pathName);
				pathIndex++;
			}
		}

		mibFile = new File(mibFileName);
		outPath = new File(mibFile.getParent());
	}
	
	/**
	 * Same as the two-argument form, but the XML goes under outPathName instead of the MIB file's
	 * directory.
	 */
	public MibFilesParser(String[] pathNames,
			              String mibFileName,
			              String outPathName) {
		if (pathNames != null) {
			if (pathNames.length > 0) {
				paths = new File[pathNames.length];
			}
			int pathIndex = 0;
			for(String pathName : pathNames) {
				paths[pathIndex] = new File(pathName);
				pathIndex++;
			}
		}
		mibFile = new File(mibFileName);
		outPath = new File(outPathName);
	}

	/**
	 * Loads the file, builds and writes the XML, and returns the loaded Mib; loader and I/O errors
	 * propagate to the caller.
	 */
	public Mib parseMib() throws Exception {
		// Loading the MIB file
		MibLoader loader = new MibLoader();
        if (paths != null && paths.length > 0) {
        	loader.addDirs(paths);
        }

		Mib mib = loader.load(mibFile);
		Element root = new Element("TREENODES");
		Document doc = new Document(root);
		Element mibEle = new Element("MIB");
		mibEle.setAttribute("name", mib.getName());
		
		HashMap exportValues = new HashMap();
		log.info("parsed nodes count:"+mib.getAllSymbols().size());
		Iterator iter = mib.getAllSymbols().iterator();
		while (iter.hasNext()) {
			MibSymbol symbol = (MibSymbol) iter.next();
			if (symbol instanceof MibValueSymbol) {
				MibValueSymbol mibValueSymbol = (MibValueSymbol) symbol;
				// Registers the symbol and, through the parent walk, its ancestors; every element
				// is still detached at this point.
				populateMibNode(mibValueSymbol, exportValues);
			}
		}

		// A node below 1.3.6.1.4 whose parent chain reaches that OID also adds this key, because
		// populateMibNode registers parent symbols.
		if (exportValues.containsKey("1.3.6.1.4") ) {
			privateFlag = true;
		} else {
			privateFlag = false;
		}

		if (exportValues.values().size() > 0) {
			// sort branch before xml tree
			Element rootElement = null;
			ArrayList trapElements = new ArrayList();
			for(Object elementItem : exportValues.values().toArray()) {
				Element element = (Element)elementItem;
				if(element.getParent() == null) {
					String oid = element.getAttribute("oid").getValue();
					// SMIv1 trap OIDs were built as enterprise + ".Trap" + number, so this marker
					// separates traps from ordinary tree nodes.
					int index = oid.lastIndexOf(".Trap");
					// Traps get the marker turned into a real OID segment, e.g.
					// 1.3.6.1.4.1.9.Trap3 becomes 1.3.6.1.4.1.9.0.3; replaceAll rewrites every
					// occurrence of Trap in the string.
					if(index > -1) {
						// process trap item
						element.setAttribute("oid", oid.replaceAll("Trap", "0."));
						int currentIndex = Integer.parseInt(element.getAttribute("idx").getValue());
						// Inserts before the first collected trap with a larger idx, else at the
						// end; e.g. traps with idx 1, 3, 5 and a new idx 4 give 1, 3, 4, 5, and an
						// equal idx lands after its equals.
						index = trapElements.size();
						for(int i=0;i<trapElements.size();i++) {
							Element elementBrother = (Element)trapElements.get(i);
							int brotherIndex = Integer.parseInt(elementBrother.getAttribute("idx").getValue());
							if(brotherIndex>currentIndex) {
								index = i;
								log.debug("________________");
								log.debug(brotherIndex);
								log.debug(currentIndex);
								break;
							}
						}
						trapElements.add(index, element);

					} else {
						// The last normal element seen is kept only to find the top of the tree
						// later.
						rootElement = element;
						// process normal item
						index = oid.lastIndexOf(".");
						// The parent's OID is this OID minus its last arc, e.g. 1.3.6.1.2.1 looks
						// up 1.3.6.1.2; an element whose parent is not in the map stays detached.
						if(index > -1) {
							log.debug(oid);
							oid = oid.substring(0,index);
							log.debug(oid);
							Element elementParent = (Element)exportValues.get(oid);
							if(elementParent != null) {
								// JDOM's getChildren returns the live child list, so adding to it
								// attaches the element to the parent.
								List childern = elementParent.getChildren();
								// Same ordering rule as for traps: before the first sibling with a
								// larger idx, or appended when index stays -1.
								index = -1;
								// sort them
								int currentIndex = Integer.parseInt(element.getAttribute("idx").getValue());
								for(int i=0;i<childern.size();i++) {
									Element elementBrother = (Element)childern.get(i);
									int brotherIndex = Integer.parseInt(elementBrother.getAttribute("idx").getValue());
									if(brotherIndex>currentIndex) {
										index = i;
										log.debug("________________");
										log.debug(brotherIndex);
										log.debug(currentIndex);
										break;
									}
								}
								if(index == -1) {
									childern.add(element);
								} else {
									childern.add(index, element);
								}
							}
						}
					}
				}
			}
			
			// Climbs from the remembered element to its topmost ancestor and attaches that single
			// subtree under TREENODES; traps follow it in idx order.
			if(rootElement != null) {
				while(rootElement.getParent() != null) {
					rootElement = (Element)rootElement.getParent();
				}
				root.addContent(rootElement);				
			}
			Element element = null;
			for(Object elementItem : trapElements) {
				element = (Element)elementItem;
				root.addContent(element);
			}
		}
		
		// The file is written even when no symbols produced elements, holding then only an empty
		// TREENODES root.
		generateXmlFile(doc);
		
		return mib;
	}
	
	/**
	 * Builds a detached TREENODE for one symbol, keyed by its OID string, and recurses to the
	 * parent symbol so ancestors exist for the attach pass. An OID already in the map ends the
	 * upward walk, so shared ancestors are created once and the first symbol seen for an OID wins.
	 */
	private void populateMibNode(MibValueSymbol mibValueSymbol,
								 HashMap exportValues)
	{

		String strNodeName = "";
		String strOID = "";
		String strDesc = "";
		String strTrapDesc = "";
		String strSymbol = "";
		String strTrap = "0";
		int index = 0;

		strNodeName = mibValueSymbol.getName();
		MibValue mibValue = mibValueSymbol.getValue();
		if (mibValue instanceof ObjectIdentifierValue)
		{
			ObjectIdentifierValue oid = (ObjectIdentifierValue)mibValue;
			if (oid != null) {
				strOID = oid.toString();
				// idx is the last arc of the OID, which the attach pass uses to order siblings.
				index = oid.getValue();
			}
			MibType type = mibValueSymbol.getType();
			if(type instanceof SnmpNotificationGroup) { 
				strTrap = "1";
				strDesc = ((SnmpNotificationGroup) type).getDescription();
				SnmpNotificationGroup snmpNotificationGroup = (SnmpNotificationGroup)type;
				if(snmpNotificationGroup!=null) {
					strTrapDesc = "";
					// trapoid lists each member as name(oid) with a leading ';' that is stripped
					// once all branches are done.
					for(Object vaiableItem:snmpNotificationGroup.getNotifications()) {
						ObjectIdentifierValue vaiable = (ObjectIdentifierValue)vaiableItem;
						strTrapDesc = strTrapDesc + ";" + vaiable.getName()+
										"("+vaiable.toString()+")"; 
					}
				}
			}
			if(type instanceof SnmpNotificationType) { 
				SnmpNotificationType snmpNotificationType = (SnmpNotificationType)type;
				if(snmpNotificationType!=null) {
					strTrap = "1";
					strTrapDesc = "";
					for(Object vaiableItem:snmpNotificationType.getObjects()) {
						ObjectIdentifierValue vaiable = (ObjectIdentifierValue)vaiableItem;
						strTrapDesc = strTrapDesc + ";" + vaiable.getName()+
										"("+vaiable.toString()+")"; 
					}
				}
			}
			if(type instanceof SnmpObjectGroup) { 
				strDesc = ((SnmpObjectGroup) type).getDescription();
			}
			if(type instanceof SnmpType) { 
				strDesc = ((SnmpType) type).getDescription();
			}
			if(type instanceof SnmpObjectType) {
				SnmpObjectType snmpObjectType = (SnmpObjectType)type;
				MibType syntaxType = snmpObjectType.getSyntax();
				if (syntaxType instanceof IntegerType) {
					IntegerType integerType = (IntegerType)syntaxType;
					// Enumerated integer labels become name(value) joined by ';', e.g.
					// up(1);down(2).
					for(MibValueSymbol childMibValueSymbol:integerType.getAllSymbols()) {
						strSymbol += ";"+childMibValueSymbol.getName()+"("+childMibValueSymbol.getValue()+")";
					}
				}
				if(strSymbol.length()>0) {
					strSymbol = strSymbol.substring(1);
				}
			}
		}
		else if(mibValueSymbol.getType() instanceof SnmpTrapType) {
			// SMIv1 TRAP-TYPE symbols carry a number rather than an OID, so a synthetic OID is
			// built from the enterprise OID; e.g. enterprise 1.3.6.1.4.1.9 and trap 3 give
			// 1.3.6.1.4.1.9.Trap3 with idx 3.
			SnmpTrapType snmpTrapType = (SnmpTrapType)mibValueSymbol.getType();
			if(snmpTrapType!=null) {
				strTrap = "1";
				ObjectIdentifierValue enterpriseOID = (ObjectIdentifierValue)snmpTrapType.getEnterprise(); 
				NumberValue numberValue = (NumberValue)mibValue;
				index = Integer.parseInt(numberValue.toString());
				strOID = enterpriseOID.toString()+".Trap"+numberValue.toString();
				strTrapDesc = "";
				for(Object vaiableItem:snmpTrapType.getVariables()) {
					ObjectIdentifierValue vaiable = (ObjectIdentifierValue)vaiableItem;
					strTrapDesc = strTrapDesc + ";" + vaiable.getName()+
									"("+vaiable.toString()+")"; 
				}
			}
		}
		
		Element child = null;

		// Drops the leading ';' added before the first variable.
		if(strTrapDesc.length()>0) {
			strTrapDesc = strTrapDesc.substring(1);
		}
		if (!exportValues.containsKey(strOID)) { 
			child = new Element("TREENODE");
			exportValues.put(strOID, child);
			child.setAttribute("name", strNodeName);
			child.setAttribute("oid", strOID);
			child.setAttribute("idx", Integer.toString(index));
			// The CDATA's text is the plain description, stored as an ordinary attribute value.
			child.setAttribute("desc", new CDATA(strDesc).getText());
			child.setAttribute("symbol", strSymbol);
			child.setAttribute("trapoid", strTrapDesc);
			child.setAttribute("trap", strTrap);
	
			if (mibValueSymbol.getParent() != null) {
				log.debug(mibValueSymbol.getParent());
				populateMibNode(mibValueSymbol.getParent(), 
						        exportValues); 	
			}
		}
	}
	
	/**
	 * Writes to <outPath>/xml/<MIB file name>.xml, replacing any existing file; mkdir creates only
	 * the last directory level, and the writer is closed even when output fails.
	 */
	private void generateXmlFile(Document doc) throws IOException {
		String strOutPath = outPath.getPath() + "/xml";
		File xmlDir = new File(strOutPath);
		if(!xmlDir.exists()) {
			xmlDir.mkdir();
		}

		String strXMLFileName = mibFile.getName() + ".xml";
		String xmlFullName = strOutPath + "/" + strXMLFileName;
		File outFile = new File(xmlFullName);
		FileWriter fileWriter = new FileWriter(outFile);
		try {
			XMLOutputter outp = new XMLOutputter();
			outp.output(doc, fileWriter);
		} finally {
			fileWriter.close();
		}
		log.debug("Successfully outpu XML file:"+xmlFullName);
	}
	
	/**
	 * Sets up log4j from log4j.xml in the context directory, which is the oms.mibparser.contexturl
	 * property or the working directory when that is unset or ".", then parses one fixed MIB file;
	 * errors are only logged.
	 */
	public static void main(String[] args) {
        try{
    		String contextPath = System.getProperty("oms.mibparser.contexturl");
    		if (contextPath==null || contextPath.equals(".")) {
    			contextPath = System.getProperty("user.dir");
    		}
    		File logDir = new File(contextPath+"/log");
    		if(!logDir.exists()) {
    			logDir.mkdir();
    		}
    		DOMConfigurator.configure(contextPath +"/log4j.xml");
    		log.info("Parser Program Start");
	
    		MibFilesParser parser = new MibFilesParser("C:/Documents and Settings/sampleuser/Desktop/Mib/XP/SNMPv2-MIB");
    		parser.parseMib();
        }catch (Exception ex) {
        	log.error("error", ex);
        }
	}
}
