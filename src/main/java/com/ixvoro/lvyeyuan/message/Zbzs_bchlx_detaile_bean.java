/*
 * Plain data holder with six public string fields, all null until set.
 */
package com.ixvoro.lvyeyuan.message;

public class Zbzs_bchlx_detaile_bean {
	public String FZFS;
	public String IllName;
	public String Images;
	public String TDGL;
	public String ZYSX;
	public String ZZ;
}
