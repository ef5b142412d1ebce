/*
 * An ID and name pair, both strings, with no behaviour beyond storage.
 */
package com.ixvoro.lvyeyuan.message;

public class BranchCompanyInfo {
	public String ID;
	public String Name;
}
