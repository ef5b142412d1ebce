/*
 * A retailer profile with name, shop name, phones, birthday, location, photos, YYZZNumber, sales
 * and product fields, farmer totals, manager, WangDianID and last update time. Each photo is a
 * single String.
 */
package com.ixvoro.lvyeyuan.message;

import java.io.Serializable;

public class RetailerInfo implements Serializable {
	/**
	 * Keep at 1L; changing it makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	public String AnnualSales;
	public String Birthday;
	public String CoverAreas;
	public String Farmer_AllCount;
	public String Farmer_AllMu;
	public String ID;
	public String LastUpdateTime;
	public String Location;
	public String LocationInfo;
	public String MyManagerID;
	public String MyManagerName;
	public String Name;
	public String ProductUnit;
	public String SalePrice;
	public String SFZPhoto;
	public String ShopName;
	public String ShopPhoto;
	public String Tel;
	public String Tel2;
	public String TheMainCrop;
	public String TheMainProduct;
	public String WangDianID;
	public String YYZZNumber;
	public String YYZZPhoto;
}
