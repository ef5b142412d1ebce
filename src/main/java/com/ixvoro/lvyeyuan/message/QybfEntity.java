/*
 * Holds only an ID string, nothing else.
 */
package com.ixvoro.lvyeyuan.message;

public class QybfEntity {
	public String ID;
}
