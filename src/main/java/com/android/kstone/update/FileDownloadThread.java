/*
 * Downloads one inclusive byte range of a URL into the same offset of a local file. run sends an
 * HTTP Range header and seeks the RandomAccessFile to startPosition. It then copies buffer by
 * buffer, counting the bytes that fall inside the range, while callers poll isFinished and
 * getDownloadSize. The isRun flag and dialog are static and shared by every thread, so
 * setUpdateDialog must come before starting threads whose errors should be reported.
 */
package com.android.kstone.update;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadThread extends Thread {

    private static final int BUFFER_SIZE = 1024;

    private URL url;

    private File file;

    private int startPosition;

    private int curPosition;

    private int endPosition;

    private int downloadSize;

    private boolean finished = false;

    /**
     * Static, so it is shared by every instance. close() or one failed thread stops all running
     * downloads; a new download thread sets it again.
     */
    private static boolean isRun = true;

    private static UpdateDialog dialog;

    public FileDownloadThread(URL url, File file, int startPosition, int endPosition) {
        downloadSize = 0;
        this.url = url;
        this.file = file;
        this.startPosition = startPosition;
        this.curPosition = startPosition;
        this.endPosition = endPosition;
        isRun = true;
    }

    public static void setUpdateDialog(UpdateDialog dialog){
        FileDownloadThread.dialog = dialog;
    }

    public void run() {
        byte[] buf = new byte[BUFFER_SIZE];
        try {
            HttpURLConnection con = Connector.openConnection(url);
            // 设置允许用户交互（如弹出一个验证对话框）
            con.setAllowUserInteraction(true);
            // 设置Range 的值
            con.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);
            // 构建一个随机存储的文件对象
            RandomAccessFile fos = new RandomAccessFile(file, "rw");
            // 将文件定位到startPosition指定的位置
            fos.seek(startPosition);
            // 取得远程文件输入流
            BufferedInputStream bis = new BufferedInputStream(con.getInputStream());
            // Stops at end of stream, once curPosition passes endPosition, or when isRun is
            // cleared by close or by another thread's failure.
            while (curPosition <= endPosition && isRun) {
                // 读入流,将数据填入buf,返回读数据的长度
                int len = bis.read(buf, 0, BUFFER_SIZE);
                if (len == -1) {
                    break;
                }
                // 将buf中的数据写入文件
                fos.write(buf, 0, len);
                curPosition = curPosition + len;
                if (curPosition > endPosition) {
                    // The last buffer may overrun the inclusive range, so only its in-range bytes
                    // count. For range 0 to 1499 read as 1024 then 476, curPosition becomes 1500
                    // and 476 - 1 + 1 = 476 is added, for a total of 1500.
                    downloadSize += len - (curPosition - endPosition) + 1;
                } else {
                    downloadSize += len;
                }
            }
            // A stop through isRun leaves finished false.
            if (isRun) {
                finished = true;
            }
            bis.close();
            fos.close();
        } catch (IOException e) {
            // Clearing the shared flag makes every other running thread leave its loop; the
            // dialog's handler then receives message 0.
            isRun = false;
            if (dialog != null) {
                dialog.downloadErrorAlertHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * 下载是否完成
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * 获取当前已下载的字节
     */
    public int getDownloadSize() {
        return downloadSize;
    }

    public static void close() {
        isRun = false;
    }


}
