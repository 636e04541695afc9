/*
 * Command-line entry point: sets contextURL from the oms.mibparser.contexturl property or the
 * working directory, creates the log directory, loads log4j.xml, then parses with the root path in
 * args[0] and the mib file id in args[1]. contextURL is static shared state that MibFileInfoDAO
 * reads, so it must be set before parsing.
 */
package com.hp.oms.mibparser;

import java.io.File;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class DbParserManager
{
	private static Logger log = Logger.getLogger(DbParserManager.class);

	public static String contextURL = "";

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

			String mibfile_root_path = null;
			String mibfile_id = null;

			// Fewer than two arguments only logs a message and returns; arguments past the second
			// are logged at debug and otherwise ignored.
			if (args.length < 2)
			{
				log.info("参数传递有误");
				return;
			}

			for (int i = 0; i < args.length; i++)
			{
				log.debug(args[i]);
			}

			mibfile_root_path = args[0];
			mibfile_id = args[1];

			DbMibFileParser mibparser = new DbMibFileParser(mibfile_root_path, mibfile_id);
			mibparser.parseDbMib();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			log.error("parse mib file error:", ex);
		}
		finally
		{
			log.info("Parser Program End");
		}
	}
}
