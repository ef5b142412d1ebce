/*
 * A list of QSInfo results with totalCounts as an int.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class Jszx_His {
	public List<QSInfo> result;
	public int totalCounts;
}
