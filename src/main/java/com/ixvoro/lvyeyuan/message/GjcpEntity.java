/*
 * Pairs one CycpInfo result with a count held as a String.
 */
package com.ixvoro.lvyeyuan.message;

public class GjcpEntity {
	public String count;
	public CycpInfo result;
}
