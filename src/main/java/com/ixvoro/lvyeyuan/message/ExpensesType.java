/*
 * An expense type Name with an IsNeed flag stored as a String.
 */
package com.ixvoro.lvyeyuan.message;

public class ExpensesType {
	public String IsNeed;
	public String Name;
}
