/*
 * Plain holder for a message type's form, ID, name and template.
 */
package com.ixvoro.lvyeyuan.message;

/**
 * 消息类型信息实体
 * 
 */
public class TypeInfo {
    public String Form;
    public String ID;
    public String Name;
    public String Template;
}
