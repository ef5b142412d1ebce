/*
 * Pairs a list of TjcycpInfo rows with an int totalCounts, which defaults to zero.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class TjcycpEntity {
	public List<TjcycpInfo> result;
	public int totalCounts;
}
