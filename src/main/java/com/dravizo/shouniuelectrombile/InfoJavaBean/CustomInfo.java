package com.dravizo.shouniuelectrombile.InfoJavaBean;

/**
 * One list row: a picture with a time and a content (log list), or with a name (deregister list).
 */
public class CustomInfo {
	private int img;
	private String time;
	private String content;
	private String name;

	public CustomInfo(int img, String time, String content) {
		this.img = img;
		this.time = time;
		this.content = content;
	}

	public CustomInfo(int img, String name) {
		this.img = img;
		this.name = name;
	}

	public int getImg() {
		return img;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public String getName() {
		return name;
	}
}
