package com.ixvoro.lvyeyuan.message;

/**
 * A module the current role may open, identified by its tag.
 */
public class UserModuleRight {
	/**
	 * ModuleTag is the only field, and it is compared as plain text.
	 */
	public String ModuleTag;
}
