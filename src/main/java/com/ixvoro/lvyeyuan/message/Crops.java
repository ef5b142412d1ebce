/*
 * A named group holding a list of nested CropItem ID and name pairs.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class Crops {
	public List<CropItem> CropList;
	public String Name;

	public static class CropItem {
		public String ID;
		public String Name;
	}
}
