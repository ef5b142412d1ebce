/*
 * Seven detail strings; Images is one String, not a list.
 */
package com.ixvoro.lvyeyuan.message;

public class Product_Detail {
	public String CF_HL_JX;
	public String CPTD;
	public String FZDX;
	public String GG;
	public String Images;
	public String SYFF;
	public String ZYSX;
}
