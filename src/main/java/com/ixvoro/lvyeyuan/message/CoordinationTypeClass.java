/*
 * A named group holding a list of CoordinationType entries.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class CoordinationTypeClass {
	public String Name;
	public List<CoordinationType> TypeList;
}
