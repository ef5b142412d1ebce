/*
 * One entry with an ID, IllName and IllType, all held as strings.
 */
package com.ixvoro.lvyeyuan.message;

public class CropIllType {
	public String ID;
	public String IllName;
	public String IllType;
}
