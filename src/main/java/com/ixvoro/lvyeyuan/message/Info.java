/*
 * A detail record holding the fields shared with SpQueryInfo plus FormList, File and Img, each a
 * single String rather than a list.
 */
package com.ixvoro.lvyeyuan.message;

public class Info {
	public String File;
	public String FormList;
	public String FormType;
	public String FQNR;
	public String FQRName;
	public String FQSJ;
	public String Img;
	public String Number;
	public String SP;
	public String State;
	public String TempName;
	public String ZY;
}
