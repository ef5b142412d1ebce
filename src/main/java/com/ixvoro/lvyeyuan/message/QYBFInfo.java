/*
 * Visit time, type, content and next visit time plus an ArchivesID, all strings.
 */
package com.ixvoro.lvyeyuan.message;

public class QYBFInfo {
	public String ArchivesID;
	public String NextVisitTime;
	public String VisitContent;
	public String VisitTime;
	public String VisitType;
}
