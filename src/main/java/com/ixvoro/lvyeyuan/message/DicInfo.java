/*
 * A Name and Value pair; PrintCkdDicList keeps two lists of them.
 */
package com.ixvoro.lvyeyuan.message;

public class DicInfo {
	public String Name;
	public String Value;
}
