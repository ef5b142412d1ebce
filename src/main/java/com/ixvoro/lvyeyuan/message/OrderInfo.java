/*
 * An order header with customer, user, date, remark and IsEdit and IsSubmit flag strings, plus its
 * OrderProductInfo lines; both classes are Serializable.
 */
package com.ixvoro.lvyeyuan.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderInfo implements Serializable {
	/**
	 * Keep at 1L; changing it makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	public String AddDate;
	public String CustomerFItemID;
	public String CustomerName;
	public String ID;
	public String IsEdit;
	public String IsSubmit;
	public List<OrderProductInfo> ProductList = new ArrayList<OrderProductInfo>();
	public String Remark;
	public String UserID;
	public String UserName;
}
