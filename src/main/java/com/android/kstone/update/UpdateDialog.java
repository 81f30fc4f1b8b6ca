/*
 * Checks a server for a newer app version, asks the user whether to update, then downloads the APK
 * in parallel byte ranges to external storage while showing progress in a notification, and opens
 * the installer when done. Control runs from startUpdate to a background CheckUpdateThread, then
 * to checkUpdateHandler, createAskUpdateDialog, download and DownloadTask, whose polling loop
 * posts progress to handler; failures and killUpdate go through downloadErrorAlertHandler. The
 * single shared instance holds the state these steps read and write: mVersionInfo, fileSize,
 * downloadedSize, isDownloading, filePath and the notification objects. The handlers use the
 * no-argument Handler constructor, so they bind to the looper of the thread that first calls
 * getInstance.
 */
package com.android.kstone.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.kstone.app.KstoneApplication;
import com.android.kstone.app.R;
import com.android.kstone.http.Constant;
import com.android.kstone.util.JSONParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;

public class UpdateDialog {
    
    /**
     * Base address of the version-list query; the installed version name is appended for the
     * version check, and apkName is appended to form the download address.
     */
    public static final String URL = Constant.URL + "qsjy/other/versionlist.do?vertype=a&vername=";
    
    /**
     * Created on first use by getInstance; every caller shares this one object's download and
     * notification state.
     */
    private static UpdateDialog instance;
    private static final String apkName = "swca.apk";
    /**
     * Static so getVersionDate can read it without the instance; updated from the server's
     * createtime whenever checkUpdate gets non-null version info.
     */
    private static  String versionDate = "";
    
    private RemoteViews view = null;
    /**
     * Reused for every progress update; the dialog buttons and downloadHandler set its icon and
     * ongoing flag before a download starts.
     */
    private Notification notification = new Notification();
    private NotificationManager manager = null;
    private PendingIntent pIntent = null;
    
    /**
     * downloadedSize is rebuilt on each poll by DownloadTask and read by handler; fileSize holds
     * the probed length plus 3000 after checkUpdate, then the real content length once
     * DownloadTask connects.
     */
    private int downloadedSize = 0;
    private int fileSize = 0;
    /**
     * Set true by the DownloadTask constructor and cleared by closeDownLoad; it ends the poll loop
     * and gates progress handling.
     */
    private boolean isDownloading;
    /**
     * Number of parallel range threads each download uses.
     */
    private final int downloadTN = 3;
    
    private String filePath;
    private ProgressDialog checkUpdateProgressDialog;
    private VersionInfo mVersionInfo;
    
    /**
     * Starts as a reference to null so get() returns null and the progress-bar hiding steps are
     * skipped when no bar was supplied.
     */
    private WeakReference<ProgressBar> referenceProgressBar = new WeakReference<ProgressBar>(null);
    
    private UpdateDialog(){}
    
    /**
     * Not synchronized; the first caller creates the instance.
     */
    public static UpdateDialog getInstance(){
        if(instance == null){
            instance = new UpdateDialog();
        }
        return instance;
    }
    
    /**
     * Prepares the notification objects and starts the version check on a new thread, returning at
     * once; the result arrives in checkUpdateHandler. The bar, if given, is held weakly so the
     * singleton does not keep the view alive, and it is hidden when the check ends in a
     * manual-check dialog or the up-to-date toast.
     */
    public void startUpdate(ProgressBar view){
        referenceProgressBar = new WeakReference<ProgressBar>(view);
        
        Application context = KstoneApplication.getApplication();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.view = new RemoteViews(context.getPackageName(), R.layout.update_notification_downloading);
        pIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
        
        startCheckUpadteProgress();
    }
    
    public void startUpdate(){
        startUpdate(null);
    }
    
    /**
     * Sends a message with arg1 0, so the error handler stops the range threads and clears
     * notifications but skips the failure toast reserved for type 1.
     */
    public void killUpdate(){
        if(isDownloading)
            downloadErrorAlertHandler.sendEmptyMessage(0);
    }
    
    public void startDownLoad(){
        downLoadApk();
    }

    /**
     * A second request while a download runs is dropped; otherwise the work is posted to
     * downloadHandler so it starts on that handler's looper.
     */
    private void downLoadApk() {
        if(isDownloading){
            // ignore while a download is running
        }else{
            downloadHandler.sendEmptyMessage(0);
        }
    }
    
    /**
     * Returns null when there is no live activity to host the dialog. Expects mVersionInfo to be
     * set; checkUpdate only reports an update for non-null info, so after the check thread it is.
     * Building the dialog records the offered version code before the user answers.
     */
    public AlertDialog createAskUpdateDialog(){
        AlertDialog alert = null;
        Activity lastActivity = KstoneApplication.lastActivity;
        if(lastActivity!=null && !lastActivity.isFinishing()){
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(lastActivity);
            KstoneApplication.getApplication().setExistUpdate(true);
            saveVersionCode(lastActivity, mVersionInfo.versionCode);
            
            // clickedUpdate selects the wording: false gives an automatic prompt with just the
            // details, true a manual-check prompt with the version name and a cancel action that
            // resets the flag.
            if(!KstoneApplication.clickedUpdate){
                alertDialogBuilder.setTitle("自动更新");
                alertDialogBuilder.setMessage(mVersionInfo.details);
                alertDialogBuilder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The notification is shared, so its icon and ongoing flag are set here
                        // before download posts progress through it.
                        notification.icon = io.vov.vitamio.R.drawable.ic_launcher;
                        notification.flags = Notification.FLAG_ONGOING_EVENT;
                        download(URL+apkName, apkName);
                    }
                });

                alertDialogBuilder.setNegativeButton("不，谢谢", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
            }else{
                alertDialogBuilder.setTitle("检测更新");
                alertDialogBuilder.setMessage("发现新版本:V" + mVersionInfo.versionName + " \n"  + mVersionInfo.details + " \n是否更新？");
                alertDialogBuilder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notification.icon = io.vov.vitamio.R.drawable.ic_launcher;
                        notification.flags = Notification.FLAG_ONGOING_EVENT;
                        download(URL+apkName, apkName);
                    }
                });
                // In the manual-check branch the caller's spinner is hidden as soon as the dialog
                // is built.
                ProgressBar pb = referenceProgressBar.get();
                if(pb!=null)pb.setVisibility(View.GONE);
                alertDialogBuilder.setNegativeButton("不，谢谢", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resets the manual-check flag so the next check runs in automatic mode.
                        KstoneApplication.clickedUpdate = false;
                    }
                });
            }
            alert = alertDialogBuilder.create();
        }
        return alert;
    }

    /**
     * Coordinator thread: splits the file into byte ranges, starts one FileDownloadThread per
     * range and polls them once a second, forwarding the totals to handler.
     */
    public class DownloadTask extends Thread{
        private int threadNum = 5;
        String threadNo;
        private int blockSize;// 每条线程下载的大小
        private int downloadSizeMore;//不能整除的部分，交给最后一个线程来完成下载
        String fileName;
        String urlStr;
        /**
         * Returned in arg1 of every message; handler acts only on 1, and the error handler shows
         * its toast only for 1.
         */
        private int type = 0;//下载状态:根据不同的status，发送不同的消息，提示用户下载完成

        public DownloadTask(String urlStr, int threadNum, String fileName, int type){
            this.urlStr = urlStr;
            this.threadNum = threadNum;
            this.fileName = fileName;
            this.type = type;
            
            // Set in the constructor, on the caller's thread, so isDownloading is already true
            // before start() and downLoadApk ignores repeat requests at once.
            isDownloading = true;
        }
        
        public void run() {
            FileDownloadThread[] fds = new FileDownloadThread[threadNum];
            try {
                URL url = new URL(urlStr);
                // 建立连接
                HttpURLConnection conn = Connector.openConnection(url);
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(30 * 1000);
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // 获取文件大小
                    fileSize = conn.getContentLength();
                    // Example: 10 bytes and 3 threads give blockSize 3 and remainder 1, so ranges
                    // 0–2, 3–5 and 6–9, the last thread taking the extra byte.
                    blockSize = fileSize / threadNum;
                    downloadSizeMore = fileSize % threadNum;
                    // 创建文件
                    File file = new File(fileName);
                    // 如果目标文件已经存在，删除它。
                    if (file.exists()) {
                        // Deleted so the range threads start from no file rather than leftover
                        // bytes of an earlier attempt.
                        file.delete();
                    }
                    
                    // Gives the range threads a reference back to this instance before any of them
                    // starts.
                    FileDownloadThread.setUpdateDialog(UpdateDialog.this);
                    
                    // 多线程下载
                    for (int i = 0; i < threadNum; i++) {
                        // 开始位置
                        int startPos = i * blockSize;
                        // 结束位置
                        int endPos = (i + 1) * blockSize - 1;
                        if ((i == (threadNum - 1))) {
                            endPos += downloadSizeMore;
                        }
                        FileDownloadThread fdt = new FileDownloadThread(url, file, startPos,endPos);
                        fdt.setName("Thread" + i);
                        fdt.start();
                        fds[i] = fdt;
                    }
                    boolean finished = false;
                    // 当没下载完成或没出错操作
                    while (!finished && isDownloading) {
                        downloadedSize = 0;
                        // 总共下载的大小先设置为0
                        finished = true;
                        for (int i = 0; i < fds.length; i++) {
                            downloadedSize += fds[i].getDownloadSize();
                            if (!fds[i].isFinished()) {
                                // 如果有没完成的，finished为false
                                finished = false;
                            }
                        }
                        // Sent even on the pass that sees completion, so handler receives the
                        // finished flag that triggers installation.
                        Message msg = new Message();
                        msg.obj = finished;
                        msg.arg1 = type;
                        handler.sendMessage(msg);

                        // 每隔一秒发送一次
                        sleep(1000);
                    }
                } else {
                    // A non-200 status, like any exception during setup or polling, ends in the
                    // error handler with the same type.
                    Message msg = new Message();
                    msg.arg1 = type;
                    downloadErrorAlertHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                Message msg = new Message();
                msg.arg1 = type;
                downloadErrorAlertHandler.sendMessage(msg);
            }
        }
    }
    
    /**
     * Records the offered version code in a private preferences file; commit writes it
     * synchronously.
     */
    private void saveVersionCode(Activity lastActivity, int versionCode) {
        SharedPreferences sp = lastActivity.getSharedPreferences("user_guide", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("VersionCode", versionCode);
        editor.commit();
    }

    /**
     * Rebuilds the notification objects itself so a download started through startDownLoad works
     * even if startUpdate never ran, then runs the storage checks and download.
     */
    private Handler downloadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Application context = KstoneApplication.getApplication();
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            view = new RemoteViews(context.getPackageName(),R.layout.update_notification_downloading);
            pIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
            
            notification.icon = io.vov.vitamio.R.drawable.ic_launcher;
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            
            download(URL+apkName, apkName);   
            super.handleMessage(msg);
        }  
    };
    
    Handler checkUpdateHandler = new Handler(){
        public void handleMessage(Message msg) {
            closeCheckUpadteProgress();
            // CheckUpdateThread always sends a Boolean here.
            Boolean isNeedUpdate = (Boolean)msg.obj;
            if(isNeedUpdate){
                AlertDialog dialog = createAskUpdateDialog();
                if(dialog!=null)dialog.show();
            }else{
                // The up-to-date toast appears only for a manual check; an automatic check that
                // finds nothing stays silent.
                if(KstoneApplication.clickedUpdate){
                    KstoneApplication.clickedUpdate = false;
                    ProgressBar pb = referenceProgressBar.get();
                    if(pb!=null)pb.setVisibility(View.GONE);
                    Toast.makeText(KstoneApplication.getApplication(), "您当前的版本就是最新版本，无需更新", Toast.LENGTH_SHORT).show();
                }
            }
            super.handleMessage(msg);
        };
    };
    
    Handler noSDCardAlertHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            createNoSDCardDialog().show();
            super.handleMessage(msg);
        }  
    };
    
    Handler noEnoughSpaceAlertHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            createNoEnoughSpaceDialog().show();
            super.handleMessage(msg);
        }  
    };
    
    /**
     * Runs once per poll. Example: 2,500 of 10,000 bytes gives 2,500 * 1.0 / 10,000 * 100 = 25
     * percent. Messages arriving after isDownloading was cleared are ignored.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(isDownloading){
                int percent = Double.valueOf(downloadedSize * 1.0 / fileSize * 100.0).intValue();
                view.setProgressBar(R.id.pb, 100, percent, false);
                boolean finished = (Boolean)msg.obj;
                if(msg.arg1 == 1){
                    if(finished){
                        // On completion the saved APK is opened with the package-archive type;
                        // NEW_TASK is needed because the start comes from the application context,
                        // not an activity.
                        Intent intent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.fromFile(new File(filePath)),"application/vnd.android.package-archive");
                        KstoneApplication.getApplication().startActivity(intent);
                        manager.cancelAll();
                    }else{
                        view.setTextViewText(R.id.tv, "当前进度:" + percent + "%");
                        notification.contentView = view;
                        notification.contentIntent = pIntent;
                        manager.notify(0, notification);
                    }
                }
                super.handleMessage(msg);
            }
        }  
    };
    
    /**
     * Stops the poll loop and range threads through closeDownLoad before removing the
     * notifications.
     */
    protected Handler downloadErrorAlertHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int type = msg.arg1;
            closeDownLoad();
            manager.cancelAll();
            if(type == 1){
                Toast.makeText(KstoneApplication.getApplication(), "下载更新失败，请确保您有可用的网络", Toast.LENGTH_SHORT).show();
            }
            super.handleMessage(msg);
        }  
    };

    /**
     * Built on the last activity; shown through noSDCardAlertHandler when external storage is not
     * mounted.
     */
    private AlertDialog createNoSDCardDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(KstoneApplication.lastActivity);
        alertDialogBuilder.setTitle("没有可用的SD卡");
        alertDialogBuilder.setMessage("需要SD卡来存储更新安装包");
        alertDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override  
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        return alertDialogBuilder.create();
    }
    
    /**
     * Returns null only when the request or reading throws; an empty body, an error code from
     * JSONParser, an empty array or a JSONException still yields a VersionInfo with default
     * fields, whose versionCode 0 does not count as newer in checkUpdate.
     */
    private VersionInfo getLatestVersionInfo(){
        String url = URL + KstoneApplication.getApplication().getVersionName();
        HttpGet request = new HttpGet(url);
        HttpParams httpParameters = new BasicHttpParams();
        // One-second connect and read timeouts keep each attempt short; CheckUpdateThread makes a
        // second attempt when this returns null.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 1000);
        HttpConnectionParams.setSoTimeout(httpParameters, 1000);
        VersionInfo info = null;
        try {
            String result = null;
            HttpClient httpClient = new DefaultHttpClient(httpParameters);  
            // Routes through the proxy from Connector only when it returns one.
            HttpHost proxy = Connector.getProxy();
            if(proxy!=null){
                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);  
            }
            HttpResponse response = httpClient.execute(request);  
            BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));  
            StringBuilder sb = new StringBuilder();  
            String tmp = br.readLine();  
            while (tmp!=null) {  
                sb.append(tmp);  
                tmp = br.readLine();  
            }  
            result = sb.toString();
            Log.e("Update", "send update http response:" + response.getStatusLine().getStatusCode() +">>>"+ result);
            info = new VersionInfo();
            if(result != null && result.length() >0){
                if(JSONParser.parseJSONCode(result) != JSONParser.PARSE_ERROR){
                    try {
                        JSONArray jsonArray = JSONParser.parseJSONData(result);
                        if(jsonArray != null && jsonArray.length() > 0){
                            // Only the first element of the returned array is read.
                            info.versionCode = jsonArray.getJSONObject(0).getInt("verid");
                            info.versionDate = jsonArray.getJSONObject(0).getString("createtime");
                            info.versionName = jsonArray.getJSONObject(0).getString("vername");
                            info.details = jsonArray.getJSONObject(0).getString("verinfo");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            info = null;
            e.printStackTrace();
        }
        return info;
    
    }
    
        /**
         * Empty until a version check returns info.
         */
        public static String getVersionDate(){
            return versionDate;
        }
        /**
         * 获取要下载文件的大小
         * @param urlStr URL
         * @return 下载文件大小
         */
        private int getDownloadLength(String urlStr){
            // Example: a content length of 5,000,000 returns 5,003,000, and an unknown length of
            // -1 still returns 2,999. fileSize is set to the raw length here, but checkUpdate then
            // overwrites it with the returned value. Non-200 responses and exceptions return -1.
            try {
                URL url = new URL(urlStr);
                HttpURLConnection conn = Connector.openConnection(url);
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(5 * 1000);
                if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){// 返回值为200，表示连接成功
                    // 文件大小，另加3000
                    fileSize = conn.getContentLength();
                    return fileSize+3000;
                }
            } catch (Exception e) {            
            }
            return -1;
        }

        /**
         * Upper bound on version-list attempts in CheckUpdateThread.
         */
        private static final int CHECK_UPDATE_TRY_TIMES = 2;
        
        private void startCheckUpadteProgress() {
            new Thread(new CheckUpdateThread(checkUpdateHandler)).start();
        }
        
        /**
         * Cancels the check progress dialog only when one exists and is showing.
         */
        private void closeCheckUpadteProgress() {
            if(checkUpdateProgressDialog != null) {
                if(checkUpdateProgressDialog.isShowing()){
                    checkUpdateProgressDialog.cancel();
                }
            }
        }
        
        /**
         * Synchronous variant: runs both network requests on the calling thread, without retry,
         * and stores the result in mVersionInfo.
         */
        public boolean softIsNeedUpdate(){
            mVersionInfo = getLatestVersionInfo();
            return checkUpdate(mVersionInfo);
        }
        
        /**
         * Reports an update only when the server code exceeds the installed versionCode and the
         * APK answers the length probe; if the package lookup fails the installed code stays 0.
         * The probe result, with its 3000 margin, stays in fileSize for the space check in
         * download.
         */
        private boolean checkUpdate(VersionInfo versionInfo){
            boolean update = false;
            int versionId = 0;
            try {
                versionId = KstoneApplication.getApplication().getPackageManager().getPackageInfo(KstoneApplication.getApplication().getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            int newestVersion = 0;
            if(versionInfo != null){
                newestVersion = versionInfo.versionCode;
                versionDate = versionInfo.versionDate;
            }
            
            if(newestVersion>versionId){
                fileSize = getDownloadLength(URL+apkName);
                if(fileSize > 0){
                    update = true;
                }
            }
            return update;
        }
        
        private boolean checkSDCard(){
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        }
        
        /**
         * Example: 4,096-byte blocks with 1,000 available give 4,096 * 996 = 4,079,616 bytes, four
         * blocks being held back; the long literal makes the product long.
         */
        private long getSDCardCapacity(){
            String path = Environment.getExternalStorageDirectory().getPath();
              File file = new File(path);
              StatFs stat = new StatFs(file.getPath());
              return stat.getBlockSize() * (stat.getAvailableBlocks() - 4L);
        }
        
        /**
         * Shown through noEnoughSpaceAlertHandler when the free space is below fileSize.
         */
        private AlertDialog createNoEnoughSpaceDialog() {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(KstoneApplication.lastActivity);
            alertDialogBuilder.setTitle("SD卡可用空间不足");
            alertDialogBuilder.setMessage("SD卡可用空间无法容纳更新安装包，请释放SD卡空间");
            alertDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override  
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            return alertDialogBuilder.create();
        }
        
        /**
         * Dialogs are posted through handlers rather than shown here. fileSize, the probed length
         * plus 3000, is compared with free external space before the target directory is created.
         */
        private void download(String url, String fileName) {
            if(checkSDCard()){
                long capacity = getSDCardCapacity();
                if(fileSize > capacity){
                    noEnoughSpaceAlertHandler.sendEmptyMessage(0);
                }else{
                    String dowloadDir = Environment.getExternalStorageDirectory()
                    + "/eastmoney/";
                    File dirFile = new File(dowloadDir);
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    filePath = dowloadDir + fileName;
                    // Type 1 enables progress notifications, installation on completion and the
                    // failure toast.
                    new DownloadTask(url, downloadTN, filePath, 1).start();
                }
            }else{
                noSDCardAlertHandler.sendEmptyMessage(0);
            }
        }

        /**
         * Clears the flag first so the poll loop stops at its next pass and handler ignores late
         * messages, then closes the range threads through FileDownloadThread.
         */
        public void closeDownLoad() {
            isDownloading = false;
            FileDownloadThread.close();
        }

        public boolean isDownloading(){
            return isDownloading;
        }
    
    /**
     * Performs the version check off the calling thread and reports the outcome to the handler it
     * was given.
     */
    class CheckUpdateThread implements Runnable{
        private Handler handler;
        
        public CheckUpdateThread(Handler handler) {
            this.handler = handler;
        }
        
        @Override
        public void run() {
            VersionInfo info = null;
            // At most CHECK_UPDATE_TRY_TIMES attempts, stopping at the first non-null result; the
            // 1.5-second pause follows every attempt, including a successful one.
            for (int i = 0; i < CHECK_UPDATE_TRY_TIMES && (info == null); i++) {
                info = getLatestVersionInfo();
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Stored before the message is sent, so createAskUpdateDialog reads this result.
            mVersionInfo = info;
            boolean isNeedUpdate = checkUpdate(info);
            KstoneApplication.getApplication().setExistUpdate(isNeedUpdate);
            
            Message msg = new Message();
            msg.obj = isNeedUpdate;
            handler.sendMessage(msg);
        }
    }
    
    /**
     * Filled from the first element of the server's version list.
     */
    private class VersionInfo  {
        String versionName;
        String versionDate;
        String details;
        int versionCode;
        int securityVersionId;
    }
    
}
