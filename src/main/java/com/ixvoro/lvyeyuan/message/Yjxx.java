/*
 * Pairs a list of Yjxx_Result rows with an int totalCounts, which defaults to zero.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class Yjxx {
	public List<Yjxx_Result> result;
	public int totalCounts;
}
