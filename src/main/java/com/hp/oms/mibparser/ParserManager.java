/*
 * Command-line entry that sets up the context directory and log4j, then runs MibParser for a root
 * path and an ID taken from the arguments.
 */
package com.hp.oms.mibparser;

import java.io.File;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class ParserManager
{
	/**
	 * Logs under MibParser's category, so its messages share that logger's settings.
	 */
	private static Logger log = Logger.getLogger(MibParser.class);
	public static String contextURL = "";
	
	public static void main(String[] args)
	{
		try {
			String contextPath = System.getProperty("oms.mibparser.contexturl");
			if (contextPath == null || contextPath.equals(".")) {
				contextPath = System.getProperty("user.dir");
			}
			// Also set where the DAO reads it, so it finds dbpool.properties.
			contextURL = DbParserManager.contextURL = contextPath;
			File logDir = new File(contextPath + "/log");
			if (!logDir.exists()) {
				logDir.mkdir();
			}
			DOMConfigurator.configure(contextPath + "/log4j.xml");
			log.info("Parser Program Start");

			String mibfile_root_path = null;
			String mibfile_id = null;
			// Needs at least the root path and the ID; any extra arguments are only logged.
			if (args.length < 2) {
				log.info("参数传递有误");
				return;
			}
			for (int i = 0; i < args.length; i++)
			{
				log.debug(args[i]);
			}

			mibfile_root_path = args[0];
			mibfile_id = args[1];

			MibParser mibparser = new MibParser(mibfile_root_path, mibfile_id);
			mibparser.mainDO();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			log.info("Parser Program End");
		}
	}

	private static boolean checkParams(String[] args)
	{
		return true;
	}
}
