/*
 * A file's ID, name, path and Url, held as four strings.
 */
package com.ixvoro.lvyeyuan.message;

public class ExpensesFile {
	public String ID;
	public String Name;
	public String path;
	public String Url;
}
