/*
 * A two-level selection tree: each DqSelectList entry has an ID, a name and its own KsSelectList
 * children.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class DqksInfo {
	/**
	 * The field shares its name with its element class DqSelectList.
	 */
	public List<DqSelectList> DqSelectList;

	public static class DqSelectList {
		public String ID;
		public List<KsSelectList> KsSelectList;
		public String Name;
	}

	public static class KsSelectList {
		public String ID;
		public String Name;
	}
}
