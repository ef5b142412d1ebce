/*
 * A header with out and in stock IDs and names, account, user, date and remark, plus its
 * DbdProductInfo lines.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.ArrayList;
import java.util.List;

public class DbdInfo {
	public String AccountID;
	public String AddDate;
	public String ID;
	public String InStockFItemID;
	public String InStockName;
	public String OutStockFItemID;
	public String OutStockName;
	/**
	 * Starts as an empty list rather than null, so lines can be added straight away.
	 */
	public List<DbdProductInfo> ProductList = new ArrayList<DbdProductInfo>();
	public String Remark;
	public String UserID;
}
