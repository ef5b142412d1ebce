/*
 * SearchField's Name, Target and Completion plus a Type string.
 */
package com.ixvoro.lvyeyuan.message;

public class SearchEntity {
	public String Completion;
	public String Name;
	public String Target;
	public String Type;
}
