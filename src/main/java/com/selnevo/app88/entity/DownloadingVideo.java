/*
 * Holds one video download record as plain values, set once in the constructor and read only
 * through getters, with no setters and no logic.
 */
package com.selnevo.app88.entity;

/**
 * MDownload（下载中）或MLocalVideo（已下载）的一行；已下载的行计数都为0
 */
public class DownloadingVideo {

	String downloadId;
	String videoNamme;
	int count;
	int downCount;
	String videoUrl;
	String videoParent;
	String videoPic;
	int downNow;
	int downNowCount;

	/**
	 * Values are stored in the order given with no checks, so callers must match this parameter
	 * order; swapping any of the int counts still compiles and silently mixes them up.
	 */
	public DownloadingVideo(String downloadId, String videoNamme, int count, int downCount, String videoUrl,
			String videoParent, String videoPic, int downNow, int downNowCount) {
		this.downloadId = downloadId;
		this.videoNamme = videoNamme;
		this.count = count;
		this.downCount = downCount;
		this.videoUrl = videoUrl;
		this.videoParent = videoParent;
		this.videoPic = videoPic;
		this.downNow = downNow;
		this.downNowCount = downNowCount;
	}

	public String getDownloadId() { return downloadId; }
	public String getVideoNamme() { return videoNamme; }
	public int getCount() { return count; }
	public int getDownCount() { return downCount; }
	public String getVideoUrl() { return videoUrl; }
	public String getVideoParent() { return videoParent; }
	public String getVideoPic() { return videoPic; }
	public int getDownNow() { return downNow; }
	public int getDownNowCount() { return downNowCount; }
}
