/*
 * Two DicInfo lists, CusList and JsfsList, carried together.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class PrintCkdDicList {
	public List<DicInfo> CusList;
	public List<DicInfo> JsfsList;
}
