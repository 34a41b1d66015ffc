/*
 * Static helpers used across the screens: file name and extension parsing, time and size
 * formatting, and media lookup. getVideoFile and getAudioFile share query, which turns a
 * comma-separated extension list into one media-database query and reads each row into a new bean.
 * saveData keeps a JSON list of converted files in SPUtils; each call reads the list, appends to
 * it and writes it back.
 */
package com.example.yinleme.zhuanzhuandashi.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.bean.AudioFileBean;
import com.example.yinleme.zhuanzhuandashi.bean.MediaFileBean;
import com.example.yinleme.zhuanzhuandashi.bean.MyFilesBean;
import com.example.yinleme.zhuanzhuandashi.bean.VideoFileBean;
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class MyUtils {

    public static int getStatusBarHeight(Context context) {
        // Looks up the system's own status bar dimen by name; an id of 0 means it is absent, and
        // the result is then 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The file name after the last "/". */
    public static String getUrlFileName(String path) {
        // Splits on '/' only. A path with no '/' gives lastIndexOf -1, so the substring starts at
        // 0 and the whole string comes back; "/sdcard/a/b.mp3" gives "b.mp3".
        return path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
    }

    /** The extension without the dot, "" when the name has none. */
    public static String getFileType(String path) {
        String name = getUrlFileName(path);
        // Only the file name is searched, so a dot in a folder name is never taken. The last dot
        // wins: "a.tar.gz" gives "gz".
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** "mm:ss" of a time in milliseconds. */
    public static String stringForTime2(int timeMs) {
        // Integer division drops the part under a second, and minutes are not capped at 60:
        // 3,725,000 ms is 3725 s, which shows as "62:05".
        int seconds = timeMs / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A size as a number with a K, M or G suffix (1000 based), e.g. "1.50M": a text that shows the size
     * and that ffmpeg's -fs reads as that many bytes.
     */
    public static String FormetFileSize(long size) {
        // The K, M and G steps are powers of 1000. For 1,500,000 the first test fails and the
        // second passes, so the result is 1.5, shown as "1.50M". Sizes under 1000 still show in K,
        // so 512 gives "0.51K". Locale.US keeps the decimal point a "." on every device.
        if (size < 1000L * 1000) {
            return String.format(Locale.US, "%.2fK", size / 1000.0);
        } else if (size < 1000L * 1000 * 1000) {
            return String.format(Locale.US, "%.2fM", size / 1000.0 / 1000);
        }
        return String.format(Locale.US, "%.2fG", size / 1000.0 / 1000 / 1000);
    }

    public static void creatDirectory(String path) {
        // mkdirs also creates missing parent folders. It returns false, not an exception, when the
        // folder already exists or can't be made.
        new File(path).mkdirs();
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, App.MY_PERMISSION_REQUEST_CODE);
    }

    /** The videos that the media database knows, whose names end in one of end's extensions. */
    public static List<VideoFileBean> getVideoFile(String end) {
        return query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, end, VideoFileBean::new);
    }

    /** The audio files that the media database knows, of the extensions that the audio picker looks for. */
    public static List<AudioFileBean> getAudioFile() {
        return query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, FilesImageManager.andio, AudioFileBean::new);
    }

    /** Asks the media database for names that end in one of the extensions, which go in as selection args. */
    private static <T extends MediaFileBean> List<T> query(Uri uri, String end, Callable<T> bean) {
        // Each extension becomes one "DATA LIKE ?" term, joined by OR, and its argument gets a "%"
        // in front. For ".mp3,.wav" the arguments are "%.mp3" and "%.wav", which match paths
        // ending in either; SQLite's LIKE ignores ASCII case.
        String[] ends = end.split(",");
        StringBuilder selection = new StringBuilder();
        for (int i = 0; i < ends.length; i++) {
            selection.append(i == 0 ? "" : " OR ").append(MediaStore.MediaColumns.DATA).append(" LIKE ?");
            ends[i] = "%" + ends[i];
        }
        List<T> list = new ArrayList<>();
        // try-with-resources closes the cursor on every path and skips the close for a null
        // cursor; the loop also stops on null, so no provider leads to an empty list.
        try (Cursor cursor = App.getApp().getContentResolver().query(uri, null, selection.toString(), ends, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // bean.call() makes a new VideoFileBean or AudioFileBean per row, so one generic
                // loop serves both lists.
                T file = bean.call();
                file.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                file.fileName = getUrlFileName(file.path);
                // DATE_MODIFIED is in seconds; multiplying by 1000 gives milliseconds, as
                // File.lastModified does.
                file.modfiedTime = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000;
                file.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                file.duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION));
                list.add(file);
            }
        } catch (Exception e) {
            // Reached on any failure, including a missing column, since getColumnIndexOrThrow
            // throws for one. The loop stops, the error is only logged, and the rows added so far
            // are returned.
            MyLogUtils.testLog("media database: " + e);
        }
        return list;
    }

    /** The duration in milliseconds, 0 when it can't be read. */
    public static long getLocalVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A RuntimeException from setDataSource or from parseLong gives 0, and finally
            // releases the retriever on every path.
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            // release is guarded because an exception thrown from finally would replace the value
            // that is already being returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Adds a converted file, App.APP_DOWN_PATH + name, to the saved list that the my page shows:
     * "saveVideoList" for type 1, "saveAudioList" for type 2.
     */
    public static void saveData(String name, long time, String endName, int type) {
        // Any type other than 1 is treated as audio, both in the key and in bean.type.
        String key = type == 1 ? "saveVideoList" : "saveAudioList";
        String json = SPUtils.getInstance().getString(key);
        List<MyFilesBean> list = new ArrayList<>();
        // Without a stored list a new one is started. Each call adds exactly one entry and none is
        // removed or merged, so saving the same name twice lists it twice.
        if (!json.isEmpty()) {
            // The anonymous TypeToken subclass keeps List<MyFilesBean> at runtime, so Gson builds
            // MyFilesBean objects rather than maps.
            list = new Gson().fromJson(json, new TypeToken<List<MyFilesBean>>() {
            }.getType());
        }
        MyFilesBean bean = new MyFilesBean();
        bean.name = name;
        bean.path = App.APP_DOWN_PATH + name;
        bean.time = time;
        bean.type = type == 1 ? "video" : "audio";
        list.add(bean);
        SPUtils.getInstance().put(key, new Gson().toJson(list));
    }
}
