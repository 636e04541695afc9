/*
 * Loads the MIB file rows selected by one mib file id through MibFileInfoDAO, parses each file
 * with MibFilesParser and writes the result back to its row. parseDbMib creates the DAO and stores
 * it in mfDao, which parseMib and analizeMibLoaderException then use for their updates, so those
 * two only work after parseDbMib has set it. parseMib picks the search directories from the row's
 * device type, domain and manufacturer ids, then records either the model name, xml file name and
 * success status, or a failure status with error text. main is a standalone runner that sets up
 * logging and parses a fixed series of ids.
 */
package com.hp.oms.mibparser;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import net.percederberg.mibble.Mib;
import net.percederberg.mibble.MibLoaderException;
import net.percederberg.mibble.MibLoaderLog;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class DbMibFileParser
{
	private static Logger log = Logger.getLogger(DbMibFileParser.class);

	/**
	 * Root directory under which parseMib builds the Public, Manufacturer, ManufacturerDomain,
	 * Domain and DeviceType directory paths.
	 */
	private String _mibFileInfo_root_path = null;

	private String _mibFileID = null;

	/**
	 * Set by parseDbMib and shared with parseMib and analizeMibLoaderException for their updates.
	 */
	private MibFileInfoDAO mfDao;

	public DbMibFileParser(String mibFileInfo_root_path, String mibFileID)
	{
		this._mibFileInfo_root_path = mibFileInfo_root_path;
		this._mibFileID = mibFileID;
	}

	/**
	 * Every exception is caught here and only its message is logged, so the caller never learns of
	 * a failure. Files are parsed in list order, and an SQLException thrown out of parseMib by an
	 * update ends the loop, leaving later files unparsed.
	 */
	public void parseDbMib()
	{
		try
		{
	        // 创建数据库实体DAO
			mfDao = new MibFileInfoDAO();
			List mibFileInfoList = mfDao.getMibFilesByMibInfo(this._mibFileID);
			int mfCount = mibFileInfoList.size();
			if (mfCount < 1)
			{
				return;
			}
			for (int i = 0; i < mfCount; i++)
			{
				MibFileInfo mibFileInfo = (MibFileInfo) mibFileInfoList.get(i);
				parseMib(mibFileInfo);
			}
		}
		catch (IOException ioEx)
		{
			log.error(ioEx.getMessage());
		}
		catch (SQLException sqlex)
		{
			log.error(sqlex.getMessage());
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage());
		}
	}

	/**
	 * @param strFile
	 *            java.lang.String
	 * @param mibFileInfo
	 * @param mlEx
	 * @throws SQLException.
	 */
	private void analizeMibLoaderException(String strFile, MibFileInfo mibFileInfo, MibLoaderException mlEx)
			throws SQLException
	{

		// A first loader message containing this text gets the dependency status; any other
		// message gets the format error status.
		final String DEPENDENCY_FLAG = "couldn't find referenced";

		final int ERRMSG_MAX_LENGTH = 800;
		String message = "Failed to load " + strFile;

		MibLoaderLog mlLog = mlEx.getLog();

		// Log the first parser error

		Iterator iter = mlLog.entries();
		String entryMsg = null;

		// Only the first log entry is used; if the log has no entries, nothing is logged and the
		// row is not updated.
		if (iter.hasNext())
		{
			MibLoaderLog.LogEntry entry = (MibLoaderLog.LogEntry) iter.next();
			entryMsg = entry.getMessage();
			log.error(message + ":" + entryMsg);

			if (entryMsg.indexOf(DEPENDENCY_FLAG) >= 0)
			{
				mibFileInfo.setParseflag(OMSConstants.MIBFILE_STATUS_DEPENDENCY);
			}
			else
			{
				mibFileInfo.setParseflag(OMSConstants.MIBFILE_STATUS_FORMATERROR);
			}

			// Keeps the first 800 characters, e.g. a 1,000-character message is stored as
			// characters 0 to 799.
			if (entryMsg.length() > ERRMSG_MAX_LENGTH)
			{
				entryMsg = entryMsg.substring(0, ERRMSG_MAX_LENGTH);
			}

			mibFileInfo.setParseexeption(entryMsg);
			mfDao.update(mibFileInfo);
		}
	}

	/**
	 * @param mibFileInfo
	 */
	private void parseMib(MibFileInfo mibFileInfo) throws SQLException
	{
		String message = null;

		// 上传位置是否为私有Mib库
		boolean targetPrivateFlag = true;

		String[] pathNames = null;

		String mibFileDir = null;

		// The most specific id present chooses the directories, and the last path in the array is
		// always the one holding the file. For example root /mib with manufacturer 5, domain 2 and
		// device type 9 gives /mib/Manufacturer5, /mib/ManufacturerDomain5_2 and /mib/DeviceType9,
		// and the file is read from /mib/DeviceType9.
		if (mibFileInfo.getDevicetypeid() != null)
		{
			pathNames = new String[3];
			pathNames[0] = this._mibFileInfo_root_path + "/" + "Manufacturer" + mibFileInfo.getManufacturerid();
			pathNames[1] = this._mibFileInfo_root_path + "/" + "ManufacturerDomain"
					+ mibFileInfo.getManufacturerid() + "_" + mibFileInfo.getDomainid();
			pathNames[2] = this._mibFileInfo_root_path + "/" + "DeviceType" + mibFileInfo.getDevicetypeid();
			mibFileDir = pathNames[2];
		}
		else if (mibFileInfo.getDomainid() != null)
		{
			if (mibFileInfo.getManufacturerid() != null)
			{
				pathNames = new String[2];
				pathNames[0] = this._mibFileInfo_root_path + "/" + "Manufacturer" + mibFileInfo.getManufacturerid();
				pathNames[1] = this._mibFileInfo_root_path + "/" + "ManufacturerDomain"
						+ mibFileInfo.getManufacturerid() + "_" + mibFileInfo.getDomainid();
				mibFileDir = pathNames[1];
			}
			else
			{
				pathNames = new String[2];
				// A domain without a manufacturer counts as a non-private target, so
				// targetPrivateFlag becomes false here as in the Public branch.
				pathNames[0] = this._mibFileInfo_root_path + "/" + "Public";
				pathNames[1] = this._mibFileInfo_root_path + "/" + "Domain" + mibFileInfo.getDomainid();
				targetPrivateFlag = false;
				mibFileDir = pathNames[1];
			}
		}
		else if (mibFileInfo.getManufacturerid() != null)
		{
			pathNames = new String[1];
			pathNames[0] = this._mibFileInfo_root_path + "/" + "Manufacturer" + mibFileInfo.getManufacturerid();
			mibFileDir = pathNames[0];
		}
		else
		{
			pathNames = new String[1];
			pathNames[0] = this._mibFileInfo_root_path + "/" + "Public";
			mibFileDir = pathNames[0];
			targetPrivateFlag = false;
		}

		Mib mib = null;
		String strFile = mibFileDir + "/" + mibFileInfo.getMibfilename();
		// All path names, the full file path and its directory go to MibFilesParser, whose
		// parseMib returns the Mib or throws the exceptions handled below.
		MibFilesParser mibFilesParser = new MibFilesParser(pathNames, strFile, mibFileDir);
		try
		{
			mib = mibFilesParser.parseMib();
			mibFileInfo.setMibmodelname(mib.getName());
			// On success the xml name is the mib file name plus .xml, for example IF-MIB gives
			// IF-MIB.xml.
			mibFileInfo.setXmlfilename(mibFileInfo.getMibfilename() + ".xml");
			mibFileInfo.setParseflag(OMSConstants.MIBFILE_STATUS_SUCCESSPARSED);

			message = "";
			// The stored text depends on whether MibFilesParser judged the file private and
			// whether that matches the directory level chosen above: a match clears the text, a
			// mismatch stores the parse result with a request to delete and re-upload the file at
			// the right level.
			if (mibFilesParser.isPrivate())
				message = "解析为私有Mib文件";
			else
				message = "解析为公共Mib文件";

			// 检查文件上传位置是否正确
			if (mibFilesParser.isPrivate() != targetPrivateFlag)
			{
				// 上传位置不正确，须重传
				message = message + "，文件上传级别位置不正确，请删除，放在正确位置上。";
			}
			else
			{
				message = "";
			}

			mibFileInfo.setParseexeption(message);
			mfDao.update(mibFileInfo);
		}
		catch (IOException e)
		{
			// Both the log and the row record the IO failure, but only the log line includes the
			// file path.
			message = "Failed to load " + strFile + ": " + e.getMessage();
			log.error(message);
			mibFileInfo.setParseflag(OMSConstants.MIBFILE_STATUS_FORMATERROR);
			mibFileInfo.setParseexeption(e.getMessage());
			mfDao.update(mibFileInfo);
		}
		catch (MibLoaderException e)
		{
			analizeMibLoaderException(strFile, mibFileInfo, e);
		}
		catch (Exception e)
		{
			// Any other exception is logged with its stack trace and stored as e.toString(), which
			// includes the exception class name.
			log.info("parse mib file error:" + strFile, e);
			mibFileInfo.setParseflag(OMSConstants.MIBFILE_STATUS_FORMATERROR);
			mibFileInfo.setParseexeption(e.toString());
			mfDao.update(mibFileInfo);
		}
		finally
		{
			log.info("end parse mib file:" + strFile);
		}

	}

	/**
	 * contextURL is set before any parsing because MibFileInfoDAO reads dbpool.properties from it;
	 * an unset property or "." falls back to the working directory.
	 */
	public static void main(String[] args)
	{
		try
		{
			String contextPath = System.getProperty("oms.mibparser.contexturl");

			if ((contextPath == null) || contextPath.equals("."))
				contextPath = System.getProperty("user.dir");

			DbParserManager.contextURL = contextPath;
			File logDir = new File(contextPath + "/log");

			if (!logDir.exists())
			{
				logDir.mkdir();
			}

			DOMConfigurator.configure(contextPath + "/log4j.xml");
			log.info("Parser Program Start");

			// Each id gets a fresh parser over the same root path, and the ids run one after
			// another.
			String mibFileID = "1000";

			DbMibFileParser parser = new DbMibFileParser(
					"C:\\Work Folder\\Example Folder\\Work Folder\\EXAMPLE_OMS\\OMS3\\20Engineering\\20.40SourceCode\\OmsWeb\\web\\mib", mibFileID);
			parser.parseDbMib();

			mibFileID = "2001";
			parser = new DbMibFileParser(
					"C:\\Work Folder\\Example Folder\\Work Folder\\EXAMPLE_OMS\\OMS3\\20Engineering\\20.40SourceCode\\OmsWeb\\web\\mib", mibFileID);
			parser.parseDbMib();
			mibFileID = "3001";
			parser = new DbMibFileParser(
					"C:\\Work Folder\\Example Folder\\Work Folder\\EXAMPLE_OMS\\OMS3\\20Engineering\\20.40SourceCode\\OmsWeb\\web\\mib", mibFileID);
			parser.parseDbMib();
			mibFileID = "4001";
			parser = new DbMibFileParser(
					"C:\\Work Folder\\Example Folder\\Work Folder\\EXAMPLE_OMS\\OMS3\\20Engineering\\20.40SourceCode\\OmsWeb\\web\\mib", mibFileID);
			parser.parseDbMib();
			mibFileID = "4002";
			parser = new DbMibFileParser(
					"C:\\Work Folder\\Example Folder\\Work Folder\\EXAMPLE_OMS\\OMS3\\20Engineering\\20.40SourceCode\\OmsWeb\\web\\mib", mibFileID);
			parser.parseDbMib();
			mibFileID = "4003";
			parser = new DbMibFileParser(
					"C:\\Work Folder\\Example Folder\\Work Folder\\EXAMPLE_OMS\\OMS3\\20Engineering\\20.40SourceCode\\OmsWeb\\web\\mib", mibFileID);
			parser.parseDbMib();

		}
		catch (Exception ex)
		{
			log.error("error", ex);
		}
	}
}
