/*
 * Runs DbParserManager's main with a fixed MIB root directory and the ID 1000.
 */
package com.hp.oms.mibparser;

public class TestUnit {
	public static void main(String[] args) {
		DbParserManager.main(new String[] {"C:\\Work Folder\\Sample Folder\\Work Folder\\SAMPLE_OMS\\OMS3\\20Engineering\\20.40SourceCode\\OmsWeb\\web\\mib", "1000"});
	}
}
