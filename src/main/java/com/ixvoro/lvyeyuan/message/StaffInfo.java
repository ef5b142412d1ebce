/*
 * A PersonID and PersonName with FDepartmentFullName, all strings.
 */
package com.ixvoro.lvyeyuan.message;

public class StaffInfo {
	public String FDepartmentFullName;
	public String PersonID;
	public String PersonName;
}
