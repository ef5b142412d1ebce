/*
 * A file Name and Url pair, both strings.
 */
package com.ixvoro.lvyeyuan.message;

public class FileModel {
	public String Name;
	public String Url;
}
