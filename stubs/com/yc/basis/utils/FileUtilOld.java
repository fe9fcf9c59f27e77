// Stand-in for the maker's base library com.yc.basis (not served here): utils.FileUtilOld.
package com.yc.basis.utils;

import android.net.Uri;

import java.io.File;

public class FileUtilOld {

    /**
     * Uri for a path handed around by the app: text that already is a content:// or file:// Uri
     * is parsed as such, a plain path becomes a file Uri.
     */
    public static Uri fileToUri(String path) {
        if (path.startsWith("content://") || path.startsWith("file://")) return Uri.parse(path);
        return Uri.fromFile(new File(path));
    }
}
