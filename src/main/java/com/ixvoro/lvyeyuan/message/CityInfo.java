/*
 * A name with its parent's ID and name plus three pinyin strings; unlike CityEntity it has no ID.
 */
package com.ixvoro.lvyeyuan.message;

public class CityInfo {
	public String Name;
	public String ParentID;
	public String ParentName;
	public String PinYin;
	public String pinyinHeader;
	public String PinYinJp;
}
