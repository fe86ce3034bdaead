/*
 * Plain holder for one grid entry, with a getter and a setter per field and no checks: every
 * value, null included, is stored as given. The int fields start at 0, so an item whose type is
 * never set reads as a picture.
 */
package cn.brirovia.photohider.international;

import android.graphics.Bitmap;

/**
 * A picture or video shown in a grid: its media store or database id, its original and hidden
 * paths, its thumbnail, its type (0 picture, 1 video) and its MIME type.
 */
public class MediaItem {
	private int id;
	private String oriPath;
	private String path;
	private Bitmap data;
	private int type;
	private String mimeType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOriPath() {
		return oriPath;
	}

	public void setOriPath(String oriPath) {
		this.oriPath = oriPath;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Bitmap getData() {
		return data;
	}

	public void setData(Bitmap data) {
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
}
