/*
 * Wraps only a list of PrintCkdProductInfo lines, the same element type that CkInfo uses.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.List;

public class CkList_Stat {
	public List<PrintCkdProductInfo> ProductList;
}
