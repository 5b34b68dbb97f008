package com.huawei.hiai.vision.visionkit.image.detector.aestheticsmodel;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.huawei.hiai.vision.visionkit.common.CVLog;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 视频文件工具类：打开视频文件供MediaMetadataRetriever读取
 */
public final class VideoUtils {
    private static final String TAG = "VideoUtils";

    /**
     * What getFileDescriptor opened last (a stream for a file path, a ParcelFileDescriptor for a
     * content Uri); it stays open until close(). Being static, it serves one reader at a time.
     */
    private static Closeable sOpened;

    private VideoUtils() {
    }

    /**
     * 以只读方式打开视频文件
     *
     * @param path 视频路径：文件路径或content Uri
     * @param context 上下文，用于打开content Uri
     * @return FileDescriptor 视频文件描述符，调用close()前有效
     * @throws IllegalArgumentException 无法打开视频
     */
    public static synchronized FileDescriptor getFileDescriptor(String path, Context context) {
        // Runs first, so the descriptor from the previous call becomes invalid before the new file
        // is opened.
        close();
        try {
            Uri uri = Uri.parse(path);
            // Only the content scheme goes through the resolver. Any other string is passed
            // unchanged to FileInputStream as a path.
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
                sOpened = descriptor;
                // A null descriptor falls through to the exception below.
                if (descriptor != null) {
                    return descriptor.getFileDescriptor();
                }
            } else {
                FileInputStream stream = new FileInputStream(path);
                sOpened = stream;
                return stream.getFD();
            }
        } catch (IOException | SecurityException e) {
            CVLog.e(TAG, "open video error: " + e.getMessage());
        }
        // Reached only when opening failed. The cause is logged above, and callers get this
        // exception, never null.
        throw new IllegalArgumentException("cannot open video");
    }

    /**
     * 关闭getFileDescriptor打开的视频文件；未打开时不做任何事
     */
    public static synchronized void close() {
        if (sOpened == null) {
            return;
        }
        try {
            sOpened.close();
        } catch (IOException e) {
            CVLog.e(TAG, "close video error: " + e.getMessage());
        }
        // Cleared even when close failed, so a later call does not try again.
        sOpened = null;
    }
}
