/*
 * Provides static file helpers: resolving a Uri to a local File, deleting a folder tree, and
 * copying a stream into a file.
 */
package com.tallevel.voicechanger.d;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * The local file behind a file: Uri or a media store content: Uri, else null.
     */
    public static File getFile(Context context, Uri uri){
        // A file: Uri maps directly to its path, which need not exist.
        if ("file".equalsIgnoreCase(uri.getScheme())) return new File(uri.getPath());

        // Only the media store authority is queried, for its DATA column; other providers, or a
        // row with no path, give null.
        if ("content".equalsIgnoreCase(uri.getScheme()) && MediaStore.AUTHORITY.equals(uri.getAuthority())){
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null){
                try{
                    if (cursor.moveToFirst() && cursor.getString(0) != null) return new File(cursor.getString(0));
                }finally{
                    cursor.close();
                }
            }
        }
        return null;
    }

    public static void deleteRecursive(File file){
        // listFiles returns null for a plain file or a missing path, which ends the recursion
        // there, and children are deleted before their folder.
        File[] children = file.listFiles();
        if (children != null){
            for (File child : children) deleteRecursive(child);
        }
        file.delete();
    }

    // Copies the stream into the file and closes both
    public static void copy(InputStream in, File file) throws IOException{
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)){
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
    }
}
