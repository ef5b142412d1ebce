/*
 * FQRName, FQSJ, Number, State and TempName strings; BRecordInfo has the same set.
 */
package com.ixvoro.lvyeyuan.message;

public class SpQueryInfo {
	public String FQRName;
	public String FQSJ;
	public String Number;
	public String State;
	public String TempName;
}
