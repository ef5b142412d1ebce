/*
 * Data holder made of string fields. ImgList alone starts as an empty ArrayList, so callers can
 * add to it without a null check. Every other field starts null.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.ArrayList;
import java.util.List;

public class TestInfo {
	public String AddUserName;
	public String CP;
	public String CropId;
	public String CropName;
	public String DD;
	public String FZDX;
	public String ID;
	public String ImagesUrl;
	public List<String> ImgList = new ArrayList<String>();
	public String State;
	public String SYFS;
	public String SYQ;
	public String XGMS;
	public String YYSJ_1;
	public String YYSJ_2;
	public String YYSJ_3;
	public String YYYSL;
	public String ZTPJ;
}
