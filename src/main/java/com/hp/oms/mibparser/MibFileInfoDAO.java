/*
 * Reads and updates oms3_mibfile rows through a pool from ConnectionPoolManager, configured by
 * dbpool.properties under DbParserManager.contextURL. getMibFilesByMibInfo runs two queries on one
 * connection: the first fetches the row with the given id, and its ids decide the second, which
 * returns rows sharing its device type, domain or manufacturer id, or the rows with none of them,
 * whose parseflag is 0 or 3. update writes the parse outcome of one entity back by id. Each method
 * takes a connection from the pool and closes it, its statement and result set in finally.
 */
package com.hp.oms.mibparser;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import snaq.db.ConnectionPoolManager;

public class MibFileInfoDAO
{
	private static Logger log = Logger.getLogger(MibFileInfoDAO.class);
	ConnectionPoolManager _conm;
	private String _poolName;

	/**
	 * Throws if dbpool.properties is missing, so DbParserManager.contextURL must already point at
	 * its directory.
	 */
	public MibFileInfoDAO() throws IOException, Exception
	{
		File dbpoolProp = new File(DbParserManager.contextURL + "/dbpool.properties");
		
		if (!dbpoolProp.exists())
		{
			log.error("can not find dbpool.properties!");
			throw new Exception("can not find dbpool.properties!");
		}
		log.debug("finded the dbpool.properties");
		this._conm = ConnectionPoolManager.getInstance(dbpoolProp);
		// dbpool lower-cases the pool names it reads from dbpool.properties ("poolMibParser.url").
		this._poolName = "poolmibparser";
	}

	public List getMibFilesByMibInfo(String id) throws SQLException
	{
		ArrayList arlist = new ArrayList();

		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement stmt = null;

		try
		{
			conn = this._conm.getConnection(this._poolName);
			String strSql = "SELECT * FROM oms3_mibfile WHERE  id = ?";
			// 第二次查询的参数，默认仍按id查询
			List params = new ArrayList();
			params.add(id);
			log.debug(strSql);
			// With no connection both queries are skipped and the list comes back empty.
			if (conn != null)
			{
                MibFileInfo mibfile = null;
				stmt = conn.prepareStatement(strSql);
				stmt.setString(1, id);
				rs = stmt.executeQuery();
				ResultSetMetaData rsmd = rs.getMetaData();
				// 先获得待解析的MIB文件类型
				if (rs.next())
				{
					Map map = new HashMap();
					for (int i = 1; i <= rsmd.getColumnCount(); i++)
					{
						// SQL NULL is stored as an empty string, which MibFileInfo turns back into
						// null for the three id columns.
						if (rs.getObject(i) == null)
						{
							map.put(rsmd.getColumnName(i), "");
						}
						else
						{
							map.put(rsmd.getColumnName(i), rs.getObject(i));
						}
					}
					mibfile = new MibFileInfo(map);
					// The id parameter is dropped only when the row is found; otherwise the second
					// query reruns the id lookup with the same parameter, finds nothing, and the
					// list is empty.
					params.clear();

					// Device type takes precedence over domain, and domain over manufacturer. For
					// example a row with domain 2 and manufacturer 5 selects rows with parseflag 0
					// or 3, domainid 2 and manufacturerid 5; with domain 2 alone, the query
					// filters on domainid only.
					if (mibfile.getDevicetypeid() != null)
					{
						// 待解析的MIB文件为device分支的MIB文件，按照deviceType查询待解析的MIB文件
						strSql = "SELECT * FROM oms3_mibfile WHERE (parseflag = 0 OR parseflag = 3) "
								+ " AND devicetypeid = ?";
						params.add(mibfile.getDevicetypeid());
					}
					else if (mibfile.getDomainid() != null)
					{
						// 待解析的MIB文件为domain分支的MIB文件，按照manufacturer,domain状态查询待解析的MIB文件
						if (mibfile.getManufacturerid() != null)
						{
							strSql = "SELECT * FROM oms3_mibfile WHERE (parseflag = 0 OR parseflag = 3) "
									+ " AND domainid = ? AND manufacturerid = ?";
							params.add(mibfile.getDomainid());
							params.add(mibfile.getManufacturerid());
						}
						else
						{
							strSql = "SELECT * FROM oms3_mibfile WHERE (parseflag = 0 OR parseflag = 3) "
									+ " AND domainid = ?";
							params.add(mibfile.getDomainid());
						}
					}
					else if (mibfile.getManufacturerid() != null)
					{
						// 待解析的MIB文件为manufacturer分支的MIB文件，按照manufacturer状态查询待解析的MIB文件
						strSql = "SELECT * FROM oms3_mibfile WHERE (parseflag = 0 OR parseflag = 3) "
								+ " AND manufacturerid = ?";
						params.add(mibfile.getManufacturerid());
					}
					else
					{
						// 待解析的MIB文件为public分支的MIB文件
						strSql = "SELECT * FROM oms3_mibfile WHERE (parseflag = 0 OR parseflag = 3) "
							+ " AND domainid IS NULL "
							+ " AND manufacturerid IS NULL "
							+ " AND devicetypeid IS NULL ";
					}

				   
				}
				log.debug(strSql);

				// The first statement and result set are closed before the connection is reused
				// for the second query.
				rs.close();
				stmt.close();
				stmt = conn.prepareStatement(strSql);
				for (int i = 0; i < params.size(); i++)
				{
					stmt.setString(i + 1, (String) params.get(i));
				}
				rs = stmt.executeQuery();
				rsmd = rs.getMetaData();
				while (rs.next())
				{

					Map map = new HashMap();
					for (int i = 1; i <= rsmd.getColumnCount(); i++)
					{
						if (rs.getObject(i) == null)
						{
							map.put(rsmd.getColumnName(i), "");
						}
						else
						{
							map.put(rsmd.getColumnName(i), rs.getObject(i));
						}
					}
					mibfile = new MibFileInfo(map);
					arlist.add(mibfile);
				}
			}// end if (conn != null) {

			log.debug("find tobe parsed mibfiles recorder count:" + arlist.size());
		}
		catch (SQLException sqlEx)
		{
			throw sqlEx;
		}
		finally
		{
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			if (conn != null)
				conn.close();
		}

		return arlist;
	}

	/**
	 * Writes parseflag, xmlfilename, parseexeption, mibmodelname and the current time as
	 * lastupdatetime for the row with the entity's id, returning the affected row count. parseflag
	 * must parse as an int and id as a long, otherwise NumberFormatException is thrown before the
	 * statement runs.
	 */
	public int update(MibFileInfo entity) throws SQLException
	{
		int nRet = 0;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try
		{
			conn = this._conm.getConnection(this._poolName);
			pstmt = conn
					.prepareStatement("UPDATE oms3_mibfile "
							+ " SET parseflag = ? , xmlfilename = ? , parseexeption = ? , lastupdatetime = ? , mibmodelname = ? WHERE id = ?");
			pstmt.setInt(1, Integer.parseInt(entity.getParseflag()));
			pstmt.setString(2, entity.getXmlfilename());
			
			pstmt.setString(3, entity.getParseexeption());
			pstmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(5, entity.getMibmodelname());
			pstmt.setLong(6, Long.parseLong(entity.getId()));
			//执行update操作
			nRet = pstmt.executeUpdate();
			log.info("update success," + entity.toString());
		}
		catch (SQLException sqlEx)
		{
			throw sqlEx;
		}
		finally
		{
			if (pstmt != null)
				pstmt.close();
			if (conn != null)
				conn.close();
		}

		return nRet;
	}

}
