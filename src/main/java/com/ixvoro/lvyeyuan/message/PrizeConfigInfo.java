/*
 * A title plus CityInfo entries and two ConfigInfo key and value lists.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class PrizeConfigInfo {
	public List<CityInfo> CityList;
	public List<ConfigInfo> OwnerRaletionList;
	public String Title;
	public List<ConfigInfo> YearList;
}
