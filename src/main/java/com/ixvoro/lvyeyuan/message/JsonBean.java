package com.ixvoro.lvyeyuan.message;

/**
 * A titled entry holding JSON text and an optional image path.
 */
public class JsonBean {
	public String json;
	public String name;
	public String path;

	/**
	 * Leaves json and path null.
	 */
	public JsonBean(String name) {
		this.name = name;
	}

	/**
	 * Leaves path null, so callers must handle an entry with no image.
	 */
	public JsonBean(String name, String json) {
		this.name = name;
		this.json = json;
	}

	public JsonBean(String name, String json, String path) {
		this.name = name;
		this.json = json;
		this.path = path;
	}
}
