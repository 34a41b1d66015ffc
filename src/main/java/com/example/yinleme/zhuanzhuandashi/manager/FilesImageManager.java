/*
 * Maps file extensions to MIME types through a table that the private constructor fills once and
 * that is only read after that. It also holds the comma-separated extension lists that the pickers
 * pass to their searches.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;

import java.util.HashMap;
import java.util.Map;

public class FilesImageManager {
    /** The extensions that the video and the audio pickers look for, separated by ",". */
    public static String video = ".mp4,.avi,.mov,.mkv,.flv,.wmv,.3gp,.mpg,.mpeg,.ts,.m4v,.webm";
    public static String andio = ".mp3,.m4a,.aac,.flac,.wma,.wav,.ogg,.amr";

    private static final FilesImageManager instance = new FilesImageManager();
    private final Map<String, String> types = new HashMap<>();

    private FilesImageManager() {
        String[][] pairs = {{"mp3", "audio/mpeg"}, {"m4a", "audio/mp4"}, {"aac", "audio/aac"}, {"flac", "audio/flac"},
                {"wma", "audio/x-ms-wma"}, {"wav", "audio/wav"}, {"ogg", "audio/ogg"}, {"amr", "audio/amr"},
                {"mp4", "video/mp4"}, {"avi", "video/x-msvideo"}, {"mov", "video/quicktime"}, {"mkv", "video/x-matroska"},
                {"flv", "video/x-flv"}, {"wmv", "video/x-ms-wmv"}, {"3gp", "video/3gpp"}, {"mpg", "video/mpeg"},
                {"mpeg", "video/mpeg"}, {"ts", "video/mp2t"}, {"gif", "image/gif"}};
        for (String[] pair : pairs) {
            types.put(pair[0], pair[1]);
        }
    }

    public static FilesImageManager getInstance() {
        return instance;
    }

    /** The MIME type of a file name, for sharing; any other kind is sent as "*\/*". */
    public String getType(String fileName) {
        String type = types.get(MyUtils.getFileType(fileName).toLowerCase());
        return type == null ? "*/*" : type;
    }
}
