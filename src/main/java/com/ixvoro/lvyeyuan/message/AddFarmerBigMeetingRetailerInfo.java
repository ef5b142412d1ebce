/*
 * One retailer entry of AddFarmerBigMeetingInfo: its ID, name and shop name.
 */
package com.ixvoro.lvyeyuan.message;

public class AddFarmerBigMeetingRetailerInfo {
	public String ID;
	public String Name;
	public String ShopName;
}
