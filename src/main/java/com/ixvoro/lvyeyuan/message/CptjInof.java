/*
 * Holds just FFullName and FNumber strings; it is a separate class from the similarly named
 * Cptjinfo.
 */
package com.ixvoro.lvyeyuan.message;

public class CptjInof {
	public String FFullName;
	public String FNumber;
}
