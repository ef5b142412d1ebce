/*
 * An ID and name pair with the same shape as Crops.CropItem.
 */
package com.ixvoro.lvyeyuan.message;

public class CropInfo {
	public String ID;
	public String Name;
}
