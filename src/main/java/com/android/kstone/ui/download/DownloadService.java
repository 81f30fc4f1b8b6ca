package com.android.kstone.ui.download;

import android.content.Context;

/**
 * 描述：持有进程内唯一的下载管理类
 */
public class DownloadService {

	private static DownloadManager downloadManager;

	public static synchronized DownloadManager getDownloadManager(Context context) {
		Context app = context.getApplicationContext();
		// One manager per application; a new application (a new process) reads the saved list again.
		if (downloadManager == null || downloadManager.mContext != app) {
			downloadManager = new DownloadManager(app);
		}
		return downloadManager;
	}
}
