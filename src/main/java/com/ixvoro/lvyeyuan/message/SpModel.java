/*
 * Entry with LY, LYUrl and LYSize; LYSize is the only int field here.
 */
package com.ixvoro.lvyeyuan.message;

public class SpModel {
	public String JBRName;
	public String LY;
	public int LYSize;
	public String LYUrl;
	public String SJ;
	public String State;
	public String YJ;
}
