package com.ixvoro.lvyeyuan.message;

import java.util.List;

/**
 * One page of outlets (网点) that can be added.
 */
public class KwdInfoBean {
	/**
	 * There is no setter, so result stays null unless it is filled by reflection.
	 */
	private List<WdBean> result;

	public List<WdBean> getResult() {
		return result;
	}
}
