/*
 * Pairs a list of TjcykhInfo rows with an int totalCounts, which defaults to zero.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class TjcykhEntity {
	public List<TjcykhInfo> result;
	public int totalCounts;
}
