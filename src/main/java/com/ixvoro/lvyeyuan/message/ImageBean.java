package com.ixvoro.lvyeyuan.message;

/**
 * An image shown on a form: its path or URL, and the server ID once it has been uploaded.
 */
public class ImageBean {
	public String ID;
	public String Path;

	/**
	 * Leaves ID null, which is the state before the image has a server ID.
	 */
	public ImageBean(String Path) {
		this.Path = Path;
	}

	public ImageBean(String Path, String ID) {
		this.Path = Path;
		this.ID = ID;
	}
}
