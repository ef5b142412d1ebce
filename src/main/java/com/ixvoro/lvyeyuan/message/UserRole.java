package com.ixvoro.lvyeyuan.message;

import java.util.List;

/**
 * A role of the logged-in user, with the modules it grants.
 */
public class UserRole {
	public String RoleID;
	public String RoleName;
	/**
	 * ModuleRightList has no initializer and stays null until it is filled.
	 */
	public List<UserModuleRight> ModuleRightList;
}
