/*
 * Holds one oms3_mibfile row as strings, built from a column-name-to-value map such as the DAO
 * builds from a result set. The manufacturer, domain and device type ids select both the follow-up
 * query and the directories used when parsing, and the parse flag, xml file name, model name and
 * error text are what the parser sets before MibFileInfoDAO.update writes them back. mibfilename
 * names the file to parse and id the row to update; the other fields are only printed by toString.
 */
package com.hp.oms.mibparser;

import java.util.Map;

public class MibFileInfo
{
	private String id;

	private String inserttime;

	private String lastupdatetime;

	private String lastupdateby;

	private String status;

	private String systemtypeflag;

	private String mibfiletypeflag;

	private String manufacturerid;

	private String domainid;

	/**
	 * Checked before domainid and manufacturerid, so it decides the branch whenever it is set.
	 */
	private String devicetypeid;

	private String mibfilename;

	/**
	 * Set to the mib file name plus .xml on a successful parse.
	 */
	private String xmlfilename;

	/**
	 * Set to the name the loaded Mib reports.
	 */
	private String mibmodelname;

	/**
	 * Parse status as a string; update parses it with Integer.parseInt, so it must hold an
	 * integer. The parser sets it from OMSConstants status values.
	 */
	private String parseflag;

	/**
	 * Error or placement message stored in the row's parseexeption column; loader messages are cut
	 * to 800 characters before being set.
	 */
	private String parseexeption;

	/**
	 * Each value becomes its toString() form, and a missing key or null value becomes null.
	 */
	public MibFileInfo(Map rowMap)
	{
		this.id = rowMap.get("id") == null ? null : rowMap.get("id").toString();
		this.inserttime = rowMap.get("inserttime") == null ? null : rowMap.get("inserttime").toString();
		this.lastupdatetime = rowMap.get("lastupdatetime") == null ? null : rowMap.get("lastupdatetime").toString();
		this.lastupdateby = rowMap.get("lastupdateby") == null ? null : rowMap.get("lastupdateby").toString();
		this.status = rowMap.get("status") == null ? null : rowMap.get("status").toString();
		this.systemtypeflag = rowMap.get("systemtypeflag") == null ? null : rowMap.get("systemtypeflag").toString();
		this.mibfiletypeflag = rowMap.get("mibfiletypeflag") == null ? null : rowMap.get("mibfiletypeflag").toString();
		this.manufacturerid = rowMap.get("manufacturerid") == null ? null : rowMap.get("manufacturerid").toString();
		// getMibFilesByMibInfo stores SQL NULL columns as empty strings, so the three ids turn
		// empty strings back into null; the null checks that pick a directory and query branch
		// depend on this. The other fields keep empty strings.
		if (this.manufacturerid.equals("")){
			this.manufacturerid = null;
		}
		this.domainid = rowMap.get("domainid") == null ? null : rowMap.get("domainid").toString();
		if (this.domainid.equals("")){
			this.domainid = null;
		}
		this.devicetypeid = rowMap.get("devicetypeid") == null ? null : rowMap.get("devicetypeid").toString();
		if (this.devicetypeid.equals("")){
			this.devicetypeid = null;
		}
		this.mibfilename = rowMap.get("mibfilename") == null ? null : rowMap.get("mibfilename").toString();
		this.xmlfilename = rowMap.get("xmlfilename") == null ? null : rowMap.get("xmlfilename").toString();
		this.mibmodelname = rowMap.get("mibmodelname") == null ? null : rowMap.get("mibmodelname").toString();
		this.parseflag = rowMap.get("parseflag") == null ? null : rowMap.get("parseflag").toString();
		this.parseexeption = rowMap.get("parseexeption") == null ? null : rowMap.get("parseexeption").toString();

	}

	/**
	 * Builds a one-line dump of all fields for the log line written after each successful update;
	 * each entry, including the last, ends with a comma.
	 */
	@Override
	public String toString()
	{

		StringBuffer sb = new StringBuffer();
		sb.append("Entity MibFileInfo:");
		sb.append("id                        = " + getId() + ",");
		sb.append("inserttime                = " + getInserttime() + ",");
		sb.append("lastupdatetime            = " + getLastupdatetime() + ",");
		sb.append("lastupdateby              = " + getLastupdateby() + ",");
		sb.append("status                    = " + getStatus() + ",");
		sb.append("systemtypeflag            = " + getSystemtypeflag() + ",");
		sb.append("mibfiletypeflag           = " + getMibfiletypeflag() + ",");
		sb.append("manufacturerid            = " + getManufacturerid() + ",");
		sb.append("domainid                  = " + getDomainid() + ",");
		sb.append("devicetypeid              = " + getDevicetypeid() + ",");
		sb.append("mibfilename               = " + getMibfilename() + ",");
		sb.append("xmlfilename               = " + getXmlfilename() + ",");
		sb.append("mibmodelname              = " + getMibmodelname() + ",");
		sb.append("parseflag                 = " + getParseflag() + ",");
		sb.append("parseexeption             = " + getParseexeption() + ",");

		return sb.toString();

	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getInserttime()
	{
		return inserttime;
	}

	public void setInserttime(String inserttime)
	{
		this.inserttime = inserttime;
	}

	public String getLastupdatetime()
	{
		return lastupdatetime;
	}

	public void setLastupdatetime(String lastupdatetime)
	{
		this.lastupdatetime = lastupdatetime;
	}

	public String getLastupdateby()
	{
		return lastupdateby;
	}

	public void setLastupdateby(String lastupdateby)
	{
		this.lastupdateby = lastupdateby;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getSystemtypeflag()
	{
		return systemtypeflag;
	}

	public void setSystemtypeflag(String systemtypeflag)
	{
		this.systemtypeflag = systemtypeflag;
	}

	public String getMibfiletypeflag()
	{
		return mibfiletypeflag;
	}

	public void setMibfiletypeflag(String mibfiletypeflag)
	{
		this.mibfiletypeflag = mibfiletypeflag;
	}

	public String getManufacturerid()
	{
		return manufacturerid;
	}

	public void setManufacturerid(String manufacturerid)
	{
		this.manufacturerid = manufacturerid;
	}

	public String getDomainid()
	{
		return domainid;
	}

	public void setDomainid(String domainid)
	{
		this.domainid = domainid;
	}

	public String getDevicetypeid()
	{
		return devicetypeid;
	}

	public void setDevicetypeid(String devicetypeid)
	{
		this.devicetypeid = devicetypeid;
	}

	public String getMibfilename()
	{
		return mibfilename;
	}

	public void setMibfilename(String mibfilename)
	{
		this.mibfilename = mibfilename;
	}

	public String getMibmodelname()
	{
		return mibmodelname;
	}

	public void setMibmodelname(String mibmodelname)
	{
		this.mibmodelname = mibmodelname;
	}

	public String getParseflag()
	{
		return parseflag;
	}

	public void setParseflag(String parseflag)
	{
		this.parseflag = parseflag;
	}

	public String getParseexeption()
	{
		return parseexeption;
	}

	public void setParseexeption(String parseexeption)
	{
		this.parseexeption = parseexeption;
	}

	public String getXmlfilename()
	{
		return xmlfilename;
	}

	public void setXmlfilename(String xmlfilename)
	{
		this.xmlfilename = xmlfilename;
	}

}
