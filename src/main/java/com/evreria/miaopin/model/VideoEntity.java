/*
 * Describes a video file by path, title, int duration, size and ID. It does not extend BaseObject.
 */
package com.evreria.miaopin.model;

public class VideoEntity {
	public String filePath;
	public String title;
	public int duration;
	public int size;
	public int ID;
}
