/*
 * Read-only content provider that serves files from the "share" subdirectory of the app cache.
 * uriFor turns a file into a content URI under AUTHORITY whose only path segment is the file name,
 * and openFile resolves that segment back under the same directory. Query, insert, update and
 * delete do nothing, and getType chooses a MIME type from the file extension.
 */
package com.meldafen.jizhang;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/** 只用于把缓存里的分享文件暴露给其他 App（FileProvider 简化版） */
public class ShareProvider extends ContentProvider {
    public static final String AUTHORITY = "com.meldafen.jizhang.share";
    /**
     * Only the name is kept, so the file must sit directly in cache/share for openFile to find it,
     * and the caller must place it there first.
     */
    public static Uri uriFor(File f) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(f.getName()).build();
    }
    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
    @Override public Uri insert(Uri u, ContentValues v) { return null; }
    @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    @Override public int delete(Uri u, String s, String[] a) { return 0; }
    @Override public String getType(Uri u) {
        String name = u.getLastPathSegment();
        // Matching is case-sensitive, so "chart.PNG" falls through to application/octet-stream.
        if (name == null) return "application/octet-stream";
        if (name.endsWith(".png"))  return "image/png";
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".csv")) return "text/csv";
        if (name.endsWith(".xlsx")) return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        return "application/octet-stream";
    }
    @Override public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
        String name = u.getLastPathSegment();
        // 只取文件名部分，防止解码后的 "../" 跳出 share 目录
        File f = new File(new File(getContext().getCacheDir(), "share"), new File(name).getName());
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
