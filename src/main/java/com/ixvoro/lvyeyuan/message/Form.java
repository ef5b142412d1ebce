/*
 * One form entry: an int Index with key name, key type, value and default value strings.
 */
package com.ixvoro.lvyeyuan.message;

public class Form {
	public String DefaultValue;
	public int Index;
	public String KeyName;
	public String KeyType;
	public String Value;
}
