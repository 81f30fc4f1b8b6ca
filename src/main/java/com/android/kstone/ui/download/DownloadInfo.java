package com.android.kstone.ui.download;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * 描述：一个课件的下载任务（地址、保存路径、课件编号、状态和进度）
 */
public class DownloadInfo {

	String downloadUrl;
	String fileSavePath;
	String scoid;
	boolean autoResume;
	HttpHandler.State state = HttpHandler.State.CANCELLED;
	long progress;
	long fileLength;
	HttpHandler<File> handler;

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public String getScoid() {
		return scoid;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public long getProgress() {
		return progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}
}
