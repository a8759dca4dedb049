/*
 * Record of one font download's state: URL, total file size, completed size and a FontManager
 * status code from STATUS_INIT to STATUS_COMPLETE, all set in the constructor and read through
 * getters and toString.
 */
package com.tencent.zebra.logic.fontdownload;

public class FontDownloadInfo {

	private int mCompleteSize;
	private int mFileSize;
	private String mDownloadUrl;
	/**
	 * The only constructor overwrites this default, so it never remains.
	 */
	private int mDownloadStatus = FontManager.STATUS_INIT;
	
	/**
	 * File size comes first and completed size second, the reverse of the field order above.
	 */
	public FontDownloadInfo(int fileSize, int completeSize, String downloadUrl, int downloadStatus) {
		mFileSize = fileSize;
		mCompleteSize = completeSize;
		mDownloadUrl = downloadUrl;
		mDownloadStatus = downloadStatus;
	}

	public int getFileSize() {
		return mFileSize;
	}

	public int getDownloadStatus() {
		return mDownloadStatus;
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	public int getCompleteSize() {
		return mCompleteSize;
	}

	public String toString() {
		return "[FontDownloadInfo] [Url= " + mDownloadUrl + ", fileSize=" + mFileSize
				+ ", completeSize=" + mCompleteSize + ", status=" + mDownloadStatus + "]";
	}
}
