/*
 * Holds a ConfigType and ConfigValue pair, both strings and null until set.
 */
package com.ixvoro.lvyeyuan.message;

public class XjdaDocEntity {
	public String ConfigType;
	public String ConfigValue;
}
