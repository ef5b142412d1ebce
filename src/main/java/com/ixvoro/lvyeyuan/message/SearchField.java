/*
 * A Name with Target and Completion strings, shared by the plan search classes.
 */
package com.ixvoro.lvyeyuan.message;

public class SearchField {
	public String Completion;
	public String Name;
	public String Target;
}
