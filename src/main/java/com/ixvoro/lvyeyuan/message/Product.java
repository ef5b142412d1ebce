/*
 * An ID and Name pair, both strings, with no logic.
 */
package com.ixvoro.lvyeyuan.message;

public class Product {
	public String ID;
	public String Name;
}
