package com.android.kstone.ui.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 描述：课件下载管理。下载列表保存在 SharedPreferences 中，下次启动时恢复（未完成的任务恢复为已暂停）。
 */
public class DownloadManager {

	private static final String TAG = "DownloadManager";
	private static final String PREFS_NAME = "download_info";
	private static final String KEY_LIST = "list";

	final Context mContext;
	private final List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();

	DownloadManager(Context context) {
		mContext = context;
		restore();
	}

	public DownloadInfo getDownloadInfo(int index) {
		return index >= 0 && index < downloadInfoList.size() ? downloadInfoList.get(index) : null;
	}

	/**
	 * 按保存路径查找下载任务，没有则返回 null
	 */
	public DownloadInfo getDownloadInfo(String fileSavePath) {
		for (DownloadInfo info : downloadInfoList) {
			if (info.fileSavePath != null && info.fileSavePath.equals(fileSavePath)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * 添加下载任务（不开始下载，状态为已暂停，由 resumeDownload 开始）。同一保存路径已有任务时返回该任务。
	 * The file is saved under target as given (fileName is its last part), so autoRename changes
	 * nothing; the callback is given to resumeDownload instead.
	 */
	public DownloadInfo addNewDownload(String url, String fileName, String target, String scoid,
			boolean autoResume, boolean autoRename, RequestCallBack<File> callback) throws DbException {
		DownloadInfo info = getDownloadInfo(target);
		if (info != null) {
			// A finished download whose file has gone can be fetched again.
			if (info.state == HttpHandler.State.SUCCESS && !new File(target).exists()) {
				info.state = HttpHandler.State.CANCELLED;
				info.progress = 0;
				info.fileLength = 0;
			}
			return info;
		}
		info = new DownloadInfo();
		info.downloadUrl = url;
		info.fileSavePath = target;
		info.scoid = scoid;
		info.autoResume = autoResume;
		downloadInfoList.add(info);
		return info;
	}

	/**
	 * 开始或继续下载
	 */
	public void resumeDownload(DownloadInfo info, RequestCallBack<File> callback) throws DbException {
		HttpHandler<File> handler = new HttpHandler<File>(info.downloadUrl, info.fileSavePath, info.autoResume,
				new ManagerCallBack(info, callback));
		info.handler = handler;
		info.state = handler.getState();
		handler.start();
	}

	/**
	 * 暂停正在进行的下载（已下载的部分保留，继续时从断点下载）
	 */
	public void deleteDowning(DownloadInfo info) {
		if (info.handler != null) {
			info.handler.cancel();
			info.state = info.handler.getState();
		}
	}

	/**
	 * 删除所有失败的下载任务及其写了一部分的文件（暂停、等待和进行中的任务保留）
	 */
	public void deleteDownAllFail() {
		Iterator<DownloadInfo> it = downloadInfoList.iterator();
		while (it.hasNext()) {
			DownloadInfo info = it.next();
			if (info.state != HttpHandler.State.FAILURE) {
				continue;
			}
			if (info.handler != null) {
				info.handler.cancel();
			}
			// Only a file this manager has written to is deleted; an earlier complete file stays.
			if (info.handler != null || info.progress > 0) {
				new File(info.fileSavePath).delete();
			}
			it.remove();
		}
		try {
			backupDownloadInfoList();
		} catch (DbException e) {
			Log.e(TAG, "save failed", e);
		}
	}

	/**
	 * 保存下载列表
	 */
	public void backupDownloadInfoList() throws DbException {
		JSONArray array = new JSONArray();
		try {
			for (DownloadInfo info : downloadInfoList) {
				JSONObject o = new JSONObject();
				o.put("downloadUrl", info.downloadUrl);
				o.put("fileSavePath", info.fileSavePath);
				o.put("scoid", info.scoid);
				o.put("autoResume", info.autoResume);
				o.put("state", info.state.name());
				o.put("progress", info.progress);
				o.put("fileLength", info.fileLength);
				array.put(o);
			}
		} catch (JSONException e) {
			throw new DbException(e.getMessage());
		}
		SharedPreferences sp = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (!sp.edit().putString(KEY_LIST, array.toString()).commit()) {
			throw new DbException("下载信息保存失败");
		}
	}

	private void restore() {
		String saved = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_LIST, null);
		if (saved == null) {
			return;
		}
		try {
			JSONArray array = new JSONArray(saved);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				DownloadInfo info = new DownloadInfo();
				info.downloadUrl = o.optString("downloadUrl", null);
				info.fileSavePath = o.optString("fileSavePath", null);
				info.scoid = o.optString("scoid", null);
				info.autoResume = o.optBoolean("autoResume");
				// Nothing runs after a restart: an unfinished download is paused.
				HttpHandler.State state = HttpHandler.State.valueOf(o.getString("state"));
				info.state = state == HttpHandler.State.SUCCESS || state == HttpHandler.State.FAILURE
						? state : HttpHandler.State.CANCELLED;
				info.progress = o.optLong("progress");
				info.fileLength = o.optLong("fileLength");
				downloadInfoList.add(info);
			}
		} catch (Exception e) {
			Log.e(TAG, "restore failed", e);
		}
	}

	/**
	 * 下载回调：更新下载任务的状态和进度，并转给界面的回调
	 */
	public static class ManagerCallBack extends RequestCallBack<File> {
		private final DownloadInfo downloadInfo;
		private RequestCallBack<File> baseCallBack;

		ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
			this.downloadInfo = downloadInfo;
			this.baseCallBack = baseCallBack;
		}

		public RequestCallBack<File> getBaseCallBack() {
			return baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		@Override
		public Object getUserTag() {
			return baseCallBack == null ? null : baseCallBack.getUserTag();
		}

		@Override
		public void setUserTag(Object userTag) {
			if (baseCallBack != null) {
				baseCallBack.setUserTag(userTag);
			}
		}

		private void updateState() {
			if (downloadInfo.handler != null) {
				downloadInfo.state = downloadInfo.handler.getState();
			}
		}

		@Override
		public void onStart() {
			updateState();
			if (baseCallBack != null) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			updateState();
			downloadInfo.fileLength = total;
			downloadInfo.progress = current;
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			updateState();
			if (baseCallBack != null) {
				baseCallBack.onSuccess(responseInfo);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			updateState();
			if (baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
		}

		@Override
		public void onCancelled() {
			updateState();
			if (baseCallBack != null) {
				baseCallBack.onCancelled();
			}
		}
	}
}
