/*
 * A farmer row whose equality and hash rest on Mobile alone, so lists and sets treat rows with one
 * mobile as one.
 */
package com.ixvoro.lvyeyuan.message;

public class T_FarmerIntroducCardSub {
	public Integer BuyCountAll;
	public String Mobile;
	public Integer Mu;
	public String ProductUnit;
	public String RealName;
	public String Village;

	/** 同一手机号即同一农户（AddNewChryActivity 据此拒绝重复添加） */
	@Override
	public boolean equals(Object o) {
		// Rows with a null Mobile compare unequal to every row, so they never count as duplicates.
		return o instanceof T_FarmerIntroducCardSub && Mobile != null && Mobile.equals(((T_FarmerIntroducCardSub) o).Mobile);
	}

	@Override
	public int hashCode() {
		// Null Mobile hashes to 0; equal rows share Mobile and so share its hash.
		return Mobile == null ? 0 : Mobile.hashCode();
	}
}
