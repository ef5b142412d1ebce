/*
 * A single key and value pair; PrizeConfigInfo holds lists of these.
 */
package com.ixvoro.lvyeyuan.message;

public class ConfigInfo {
	public String ConfigKey;
	public String ConfigValue;
}
