/*
 * Collects the matching files depth first into one list. The list is returned only when the walk
 * ends or is stopped, so a stopped walk returns what it had found so far. searchAudioFiles is
 * searchVideoFiles with an empty type.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Walks a folder tree for files of given extensions; setting isExit stops a running walk. */
public class SearchFileManger {
    public static volatile boolean isExit = false;

    public static List<File> searchVideoFiles(File dir, String end, String type) {
        List<File> files = new ArrayList<>();
        search(dir, end.toLowerCase().split(","), files);
        return files;
    }

    public static List<File> searchAudioFiles(File dir, String end) {
        return searchVideoFiles(dir, end, "");
    }

    private static void search(File dir, String[] ends, List<File> files) {
        File[] children = dir.listFiles();
        // listFiles gives null for an unreadable folder or for something that is not a folder;
        // that branch is skipped and the walk goes on.
        if (children == null) {
            return;
        }
        for (File child : children) {
            // isExit is checked before each entry, so a stop takes effect between files at any
            // depth, and every enclosing call returns at its own next check. The flag is volatile
            // so that another thread's write is seen here. Nothing in this class resets it, so it
            // must be false again before a new walk.
            if (isExit) {
                return;
            }
            if (child.isDirectory()) {
                search(child, ends, files);
            } else {
                String name = child.getName().toLowerCase();
                for (String end : ends) {
                    if (name.endsWith(end)) {
                        files.add(child);
                        // The break keeps a file whose name ends in two listed extensions from
                        // being added twice.
                        break;
                    }
                }
            }
        }
    }
}
