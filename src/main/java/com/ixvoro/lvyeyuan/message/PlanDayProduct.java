/*
 * A product's IDs, names and numbers with its Target and Completion as strings.
 */
package com.ixvoro.lvyeyuan.message;

public class PlanDayProduct {
	public String Completion;
	public String ProductFullName;
	public String ProductFullNumber;
	public String ProductID;
	public String ProductName;
	public String ProductNumber;
	public String Target;
}
