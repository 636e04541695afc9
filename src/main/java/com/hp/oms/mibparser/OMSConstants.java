/*
 * Parse status codes, held as strings, that are stored as the parse flag on MIB file records.
 */
package com.hp.oms.mibparser;

/**
 * MIB Constants in Java
 * 
 */
public class OMSConstants {
	public static final String MIBFILE_STATUS_TOBEPARSED = "0";
	public static final String MIBFILE_STATUS_SUCCESSPARSED = "1";
	public static final String MIBFILE_STATUS_FORMATERROR = "2";
	public static final String MIBFILE_STATUS_DEPENDENCY = "3";
}
