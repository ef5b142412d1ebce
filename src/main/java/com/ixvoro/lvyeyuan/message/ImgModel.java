/*
 * Holds a single Url string and nothing else.
 */
package com.ixvoro.lvyeyuan.message;

public class ImgModel {
	public String Url;
}
