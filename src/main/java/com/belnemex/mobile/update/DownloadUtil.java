package com.belnemex.mobile.update;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载文件到外部存储的指定目录；未下载完的文件名带"$"，由调用者在成功后去掉。
 * 监听器在下载线程中被调用。
 */
public class DownloadUtil {

    private static DownloadUtil downloadUtil;

    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    /**
     * @param url     下载地址
     * @param saveDir 外部存储下的目录名
     */
    public void download(final String url, final String saveDir, final OnDownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(new File(Environment.getExternalStorageDirectory(), saveDir), getNameFromUrl(url));
                boolean ok = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream is = conn.getInputStream();
                    long total = conn.getContentLengthLong();
                    file.getParentFile().mkdirs();
                    OutputStream os = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        long sum = 0;
                        int len, last = -1;
                        while ((len = is.read(buf)) != -1) {
                            os.write(buf, 0, len);
                            sum += len;
                            int progress = total > 0 ? (int) (sum * 100 / total) : 0;
                            if (progress != last) {
                                last = progress;
                                listener.onDownloading(progress);
                            }
                        }
                        ok = true;
                    } finally {
                        os.close();
                        is.close();
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ok) {
                    listener.onDownloadSuccess(file.getAbsolutePath());
                } else {
                    listener.onDownloadFailed();
                }
            }
        }).start();
    }

    /**
     * 从下载地址取文件名，末尾加"$"表示未下载完成
     */
    public String getNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1) + "$";
    }

    public interface OnDownloadListener {
        /** 下载成功，filePath为带"$"的文件路径 */
        void onDownloadSuccess(String filePath);

        /** 下载进度 */
        void onDownloading(int progress);

        /** 下载失败 */
        void onDownloadFailed();
    }
}
