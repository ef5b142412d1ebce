/*
 * A bill header with customer, pay type code and name, amounts, account, user, date and remark,
 * plus PrintCkdProductInfo lines in a list that starts empty.
 */
package com.ixvoro.lvyeyuan.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrintCkdInfo implements Serializable {
	/**
	 * Keep at 1L; changing it makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	public String AccountID;
	public String AddDate;
	public String Amount;
	public String CustomerFItemID;
	public String CustomerName;
	public String ID;
	public String PayTypeCode;
	public String PayTypeName;
	public List<PrintCkdProductInfo> ProductList = new ArrayList<PrintCkdProductInfo>();
	public String RecivedAmount;
	public String Remark;
	public String UserID;
}
