package com.android.kstone.v2.global.crash;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.http.AsyncHttpClient;
import com.android.kstone.http.AsyncHttpResponseHandler;
import com.android.kstone.http.Constant;
import com.android.kstone.http.RequestParams;
import com.android.kstone.util.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：把异常写成报告文件保存在应用目录中，再交给原来的处理器；
 * 下次启动时把保存的报告发送到服务器，发送成功后删除
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static final String CRASH_DIR = "crash";
	private static final String REPORT_URL = Constant.URL + "qsjy/other/crashreport.do";

	private static CrashHandler instance;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private boolean mInitialized;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// 原来的处理器只在第一次init时取得，再次init时不会把自己或后来的处理器当作原来的处理器
		if (!mInitialized) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			mInitialized = true;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveReport(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private File getCrashDir() {
		File dir = new File(mContext.getFilesDir(), CRASH_DIR);
		dir.mkdirs();
		return dir;
	}

	private void saveReport(Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("version=" + KstoneApplication.getSoftVersionName(mContext));
		pw.println("model=" + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
		ex.printStackTrace(pw);
		pw.close();
		try {
			FileOutputStream out = new FileOutputStream(new File(getCrashDir(), "crash-" + System.currentTimeMillis() + ".log"));
			out.write(sw.toString().getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "save report failed", e);
		}
	}

	/**
	 * 在后台线程中逐个发送保存的报告，服务器接受后删除该文件
	 */
	public void sendPreviousReportsToServer() {
		final File[] files = getCrashDir().listFiles();
		if (files == null || files.length == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (final File file : files) {
					RequestParams params = new RequestParams();
					params.put("filename", file.getName());
					params.put("report", readFile(file));
					new AsyncHttpClient(REPORT_URL, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							if (JSONParser.parseJSONCode(content) != JSONParser.PARSE_ERROR) {
								file.delete();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							Log.e(TAG, content);
						}
					}, AsyncHttpClient.RequestType.POST, params).run();
				}
			}
		}).start();
	}

	private static String readFile(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			return bos.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}
