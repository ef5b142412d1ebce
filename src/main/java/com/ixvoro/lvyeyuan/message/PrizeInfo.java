/*
 * One entry with ID, name, model, color, info and ExchangeRules text with its detail.
 */
package com.ixvoro.lvyeyuan.message;

public class PrizeInfo {
	public String Color;
	public String ExchangeRules;
	public String ExchangeRulesInfo;
	public String ID;
	public String Info;
	public String Model;
	public String Name;
}
