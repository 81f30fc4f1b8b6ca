/*
 * Sets up process-wide state when the app starts. It keeps itself in a static field, installs the
 * crash handler and sends any earlier crash reports, initialises ImageUtil, and builds a shared
 * thread pool. Other code reaches the instance through getApplication() and the pool through
 * getThreadPool(), which builds a new executor if exitApp() has shut the old one down. The static
 * fields hold the current user and the last activity for the whole process. The version helpers
 * read the package's versionName.
 */
package com.android.kstone.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.kstone.app.bean.User;
import com.android.kstone.util.ImageUtil;
import com.android.kstone.v2.global.crash.CrashHandler;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class KstoneApplication extends Application{
	
    private static KstoneApplication self;
    
    public static boolean clickedUpdate=false;
    
    public static Activity lastActivity;//最后的activity
    
    public static User mUser=new User();
    
	@Override
	public void onCreate() {
		// The static reference is set before anything else runs, so getApplication() already
		// returns this instance while the crash handler and ImageUtil are initialised.
		self = this;
		super.onCreate();
		CrashHandler crashhandler=CrashHandler.getInstance();
		crashhandler.init(getApplicationContext());
		crashhandler.sendPreviousReportsToServer();
		ImageUtil.init(this);
		init();
	}
	public static KstoneApplication getApplication(){
		return self;
	}
	
	private ThreadPoolExecutor mThreadPool;
	
	private final int core_thread_num = 5;
	private final int max_thread_num = 10;
	/**
	 * Milliseconds, per the TimeUnit passed at construction.
	 */
	private final int keep_alive_time = 5*1000;
	private final int block_queue_size = 20;
	
	/**
	 * This queue is created once and handed to every executor that init() builds, so a rebuilt
	 * pool reuses the same queue object.
	 */
	private final BlockingQueue<Runnable> blockQueue = new ArrayBlockingQueue<Runnable>(block_queue_size); 
	private boolean isExistUpdate=false;
	private void init(){
		if(mThreadPool==null||mThreadPool.isShutdown()){
			// ThreadPoolExecutor adds threads beyond the 5 core threads only once the 20-slot
			// queue is full, up to 10 threads. Threads beyond the core are dropped after 5000 ms
			// idle. With 10 busy threads and 20 queued tasks, a new task makes DiscardOldestPolicy
			// drop the oldest queued task.
			mThreadPool=new ThreadPoolExecutor(core_thread_num, max_thread_num, keep_alive_time, TimeUnit.MILLISECONDS, blockQueue,new ThreadPoolExecutor.DiscardOldestPolicy());
		}
	}
	
	public ThreadPoolExecutor getThreadPool(){
		init();
		return mThreadPool;
	}
	
	public void onLowMemory(){
		super.onLowMemory();
		System.gc();
	}

	public void exitApp(){
		if (null != mThreadPool) {
			// shutdown() lets queued tasks finish but rejects new ones. The next getThreadPool()
			// call sees isShutdown() and builds a fresh executor.
			mThreadPool.shutdown();
		}
	}

	public void setExistUpdate(boolean isExistUpdate) {
		this.isExistUpdate = isExistUpdate;
	}
	
	//获取当前应用程序版本名称
	public String getVersionName() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		String version = "";
		try {
			String packageName = getPackageName();

			// If the package lookup fails, this method returns "", while getSoftVersionName
			// returns null in the same case.
			packInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			version = packInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {

		}
		return version;
	}
	
	public static int getSDKVersionNumber() {
		int sdkVersion = 0;
		try {
			sdkVersion = Build.VERSION.SDK_INT;
		} catch (NumberFormatException e) {
		}
		return sdkVersion;
	}

	public static String getSoftVersionName(Context context) {
		PackageManager manager = context.getPackageManager();
		String version = null;
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	} 
	
}
