/*
 * A list of T_FarmerRecords with RowCount as a string total.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class RetailerFarmerList {
	public List<T_FarmerRecords> lstFarmer;
	public String RowCount;
}
