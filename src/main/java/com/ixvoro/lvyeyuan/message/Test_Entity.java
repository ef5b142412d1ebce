/*
 * Pairs a list of TestInfo rows with an int totalCounts, which defaults to zero.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class Test_Entity {
	public List<TestInfo> result;
	public int totalCounts;
}
