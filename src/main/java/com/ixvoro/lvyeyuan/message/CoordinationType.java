/*
 * One type entry with its form, form type, template, step info and remark, all as strings.
 */
package com.ixvoro.lvyeyuan.message;

public class CoordinationType {
	public String Form;
	public String FormType;
	public String ID;
	public String Name;
	public String Remark;
	public String StepInfo;
	public String Template;
}
