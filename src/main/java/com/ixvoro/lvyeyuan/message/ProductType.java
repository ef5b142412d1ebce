/*
 * A Code and Name pair held as two strings.
 */
package com.ixvoro.lvyeyuan.message;

public class ProductType {
	public String Code;
	public String Name;
}
