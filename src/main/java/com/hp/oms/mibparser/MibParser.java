/*
 * Parses every MIB file recorded for one ID. MibFileInfoDAO supplies the records, and for each one
 * parseMib picks the search directories from the record's manufacturer, domain and device type
 * IDs. It then loads the file with Mibble, writes its symbol tree as XML and stores the outcome
 * back through the DAO. populateMibNode builds the tree top-down by following each symbol's
 * children, using a map as a set of OIDs already written. mainDO must run first, since it creates
 * the DAO that the other methods use.
 */
package com.hp.oms.mibparser;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.percederberg.mibble.Mib;
import net.percederberg.mibble.MibLoader;
import net.percederberg.mibble.MibLoaderException;
import net.percederberg.mibble.MibLoaderLog;
import net.percederberg.mibble.MibSymbol;
import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibValue;
import net.percederberg.mibble.MibValueSymbol;
import net.percederberg.mibble.snmp.SnmpObjectType;
import net.percederberg.mibble.snmp.SnmpType;
import net.percederberg.mibble.type.IntegerType;
import net.percederberg.mibble.value.ObjectIdentifierValue;

import org.apache.log4j.Logger;
import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class MibParser {
	private static Logger log = Logger.getLogger(MibParser.class);
	private String _mibFileInfo_root_path = null;
	private String _mibFileID = null;
	private MibFileInfoDAO mfDao;

	public MibParser(String mibFileInfo_root_path, String mibFileID) {
		_mibFileInfo_root_path = mibFileInfo_root_path;
		_mibFileID = mibFileID;
	}
	
	/**
	 * Parses the records in list order; an exception that escapes parseMib, such as an
	 * SQLException from a status update, is logged by message and ends the run, leaving later
	 * records unparsed.
	 */
	public void mainDO() {
		try{
			mfDao = new MibFileInfoDAO();
			List mibFileInfoList = mfDao.getMibFilesByMibInfo(_mibFileID);
			
			int mfCount = mibFileInfoList.size();
			if(mfCount < 1) {
				return;	
			}
	
			MibFileInfo mibFileInfo = null;
			for(int i=0;i<mfCount;i++) {
				mibFileInfo = (MibFileInfo)mibFileInfoList.get(i);
				parseMib(mibFileInfo);
			}
		} catch(java.io.IOException ioEx){
			log.error(ioEx.getMessage());
		} catch(SQLException sqlex) {
			log.error(sqlex.getMessage());
		} catch(Exception ex) {
			log.error(ex.getMessage());			
		}
	}
	
	/**
	 * Only the first loader log entry decides the status: a missing-import message marks the file
	 * as a dependency problem, anything else as a format error. When the log has no entries,
	 * nothing is recorded for the file.
	 */
	private void analizeMibLoaderException(String strFile,
											MibFileInfo mibFileInfo,
											MibLoaderException mlEx) 
		throws SQLException{
		String DEPENDENCY_FLAG = "couldn't find referenced";
		int ERRMSG_MAX_LENGTH = 800;
		String message = "Failed to load " + strFile;
		MibLoaderLog mlLog = mlEx.getLog();
		Iterator iter = mlLog.entries();
		String entryMsg = null;
		if (iter.hasNext()) {
			MibLoaderLog.LogEntry entry = (MibLoaderLog.LogEntry)iter.next();
			entryMsg = entry.getMessage();
			log.error(message + ":" + entryMsg);
			if (entryMsg.indexOf(DEPENDENCY_FLAG) >= 0) {
				mibFileInfo.setParseflag(OMSConstants.MIBFILE_STATUS_DEPENDENCY);
			} else {
				mibFileInfo.setParseflag(OMSConstants.MIBFILE_STATUS_FORMATERROR);
			}
			// Keeps 800 characters, e.g. a 1000-character message is cut to 800.
			if(entryMsg.length() > ERRMSG_MAX_LENGTH) {
				entryMsg = entryMsg.substring(0,ERRMSG_MAX_LENGTH);
			}
			mibFileInfo.setParseexeption(entryMsg);
			mfDao.update(mibFileInfo);
		}
	}
	
	/**
	 * Throws SQLException only from DAO updates; load and write failures are caught and recorded
	 * on the record instead.
	 */
	private void parseMib(MibFileInfo mibFileInfo) 
		throws SQLException{

		String message = null;
		// Loading the MIB file
		MibLoader loader = new MibLoader();
		File[] paths = null;
		String mibFileDir = null;
		// The MIB file lives in the most specific directory, the last one in paths, while the
		// earlier ones are searched for imports. For root /mib, manufacturer 5, domain 2 and
		// device type 7 the list is /mib/Manufacturer5, /mib/ManufacturerDomain5_2,
		// /mib/DeviceType7, and the file is read from /mib/DeviceType7.
		if (mibFileInfo.getDevicetypeid() != null) {
			paths = new File[3];
			paths[0] = new File(_mibFileInfo_root_path
								+ "/Manufacturer" + mibFileInfo.getManufacturerid());
			paths[1] = new File(_mibFileInfo_root_path
								+ "/ManufacturerDomain" 
								+ mibFileInfo.getManufacturerid() 
								+ "_" + mibFileInfo.getDomainid());
			paths[2] = new File(_mibFileInfo_root_path
								+ "/DeviceType" + mibFileInfo.getDevicetypeid());
			mibFileDir = paths[2].getPath();
		} else if (mibFileInfo.getDomainid() != null) {
			if (mibFileInfo.getManufacturerid() != null) {
				paths = new File[2];
				paths[0] = new File(_mibFileInfo_root_path
									+ "/Manufacturer" + mibFileInfo.getManufacturerid());
				paths[1] = new File(_mibFileInfo_root_path
									+ "/ManufacturerDomain" 
									+ mibFileInfo.getManufacturerid() 
									+ "_" + mibFileInfo.getDomainid());
				mibFileDir = paths[1].getPath();
			} else {
				// Without a manufacturer, a domain MIB can import from the Public directory.
				paths = new File[2];
				paths[0] = new File(_mibFileInfo_root_path
									+ "/Public");
				paths[1] = new File(_mibFileInfo_root_path
									+ "/Domain" + mibFileInfo.getDomainid());
				mibFileDir = paths[1].getPath();
			}
		} else if (mibFileInfo.getManufacturerid() != null) {
			paths = new File[1];
			paths[0] = new File(_mibFileInfo_root_path
								+ "/Manufacturer" + mibFileInfo.getManufacturerid());
			mibFileDir = paths[0].getPath();
		} else {
			// With no IDs set, the file is read from the Public directory alone.
			paths = new File[1];
			paths[0] = new File(_mibFileInfo_root_path
								+ "/Public");
			mibFileDir = paths[0].getPath();
		}
        loader.addDirs(paths);

		Mib mib=null;
		File file=null;

		String strFile = mibFileDir + "/" + mibFileInfo.getMibfilename();
		try{
			log.info("start parse mib file:" + strFile);
			file = new File(strFile);
			mib = loader.load(file);
			Element root = new Element("TREENODES");
			Document doc = new Document(root);
			Element mibEle = new Element("MIB");
			mibEle.setAttribute("name", mib.getName());
			mibFileInfo.setMibmodelname(mib.getName());
			// The MIB element is the parent of every top-level TREENODE.
			root.addContent(mibEle);
			HashMap exportValues = new HashMap();
			log.info("parsed nodes count:"+mib.getAllSymbols().size());
			Iterator iter = mib.getAllSymbols().iterator();
			// Each symbol is tried, but one already written as a descendant of an earlier symbol
			// is skipped by its OID.
			while (iter.hasNext()) {
				MibSymbol symbol = (MibSymbol) iter.next();
				if (symbol instanceof MibValueSymbol) {
					MibValueSymbol mibValueSymbol = (MibValueSymbol) symbol;
					populateMibNode(mibValueSymbol, mibEle, exportValues);
				}
			}

			generateXmlFile(doc, mibFileInfo, mibFileDir);
			// Success clears any earlier error text; the XML name and model name set above are
			// saved by the same update.
			mibFileInfo.setParseflag(OMSConstants.MIBFILE_STATUS_SUCCESSPARSED);
			mibFileInfo.setParseexeption("");
			mfDao.update(mibFileInfo);
		} catch (IOException e) {
			// bad mib file
			message = "Failed to load " + strFile + ": " + e.getMessage();
			log.error(message);
			mibFileInfo.setParseflag(OMSConstants.MIBFILE_STATUS_FORMATERROR);
			mibFileInfo.setParseexeption(e.getMessage());
			mfDao.update(mibFileInfo);
			
			return;
		} catch (MibLoaderException e) {
			// bad mib file
			analizeMibLoaderException(strFile, mibFileInfo, e);
			
			return;
		} finally {
			log.info("end parse mib file:" + strFile);
		}
	}
	
	/**
	 * Appends a TREENODE for the symbol under element, then recurses into its children in Mibble's
	 * order. Symbols without an OID value are skipped, and an OID already in exportValues stops
	 * the walk, so each OID appears once, under the first parent that reached it.
	 */
	private void populateMibNode(MibValueSymbol mibValueSymbol,
								 Element element,
								 HashMap exportValues) {
		String strNodeName = "";
		String strOID = "";
		String strDesc = "";
		String strSymbol = "";
		int index = 0;

		strNodeName = mibValueSymbol.getName();

		MibValue mibValue = mibValueSymbol.getValue();
		if (mibValue instanceof ObjectIdentifierValue)
		{
			ObjectIdentifierValue oid = (ObjectIdentifierValue)mibValue;
			if (oid != null) {
				strOID = oid.toString();
				index = oid.getValue();
			}
		} else {
			return;
		}
		
		if(exportValues.containsKey(strOID))
			return;
		// Only the key matters; it marks the OID as written before its children are visited.
		exportValues.put(strOID, null);
		
		Element child = new Element("TREENODE");
		// process child element
		MibType type = mibValueSymbol.getType();
		if(type instanceof SnmpType) { 
			strDesc = ((SnmpType) type).getDescription();
		}
		if(type instanceof SnmpObjectType) {
			SnmpObjectType snmpObjectType = (SnmpObjectType)type;
			MibType syntaxType = snmpObjectType.getSyntax();
			if (syntaxType instanceof IntegerType) {
				IntegerType integerType = (IntegerType)syntaxType;
				for(MibValueSymbol childMibValueSymbol:integerType.getAllSymbols()) {
					strSymbol += ";"+childMibValueSymbol.getName()+"("+childMibValueSymbol.getValue()+")";
				}
			}
			if(strSymbol.length()>0) {
				strSymbol = strSymbol.substring(1);
			}
		}
		
		child.setAttribute("name", strNodeName);
		child.setAttribute("oid", strOID);
		child.setAttribute("idx", Integer.toString(index));
		child.setAttribute("desc", new CDATA(strDesc).getText());
		child.setAttribute("symbol", strSymbol);
		element.addContent(child);

		if (mibValueSymbol.getChildCount() > 0) { 
			MibValueSymbol[] childrenMibValueSymbol = mibValueSymbol.getChildren();
			for(int i = 0;i< mibValueSymbol.getChildCount();i++) {
				populateMibNode(childrenMibValueSymbol[i], child, exportValues); 	
			}
		}
	}
	
	/**
	 * Records the XML file name on mibFileInfo, which the caller persists; output goes to
	 * <mibFileDir>/xml/<MIB file name>.xml, replacing any existing file.
	 */
	private void generateXmlFile(Document doc,
								 MibFileInfo mibFileInfo,
							 	 String mibFileDir) throws IOException {
		String strOutPath = mibFileDir + "/xml";
		File xmlDir = new File(strOutPath);
		if(!xmlDir.exists()) {
			xmlDir.mkdir();
		}

		String strXMLFileName = mibFileInfo.getMibfilename() + ".xml";
		mibFileInfo.setXmlfilename(strXMLFileName);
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
}
