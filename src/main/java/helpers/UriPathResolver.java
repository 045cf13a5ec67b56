/*
 * Resolves a uri to a file path by scheme; an unknown scheme gives null without a content query.
 */
package helpers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked audio uri into a file path: a file: uri's path, a content: uri's _data column,
 * else null.
 */
public class UriPathResolver {

    public static String resolvePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        if (!"content".equals(uri.getScheme()))
            return null;
        String path = null;
        // Asks only for _data. path stays null when there is no cursor or no first row, and the
        // cursor is closed after reading.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                path = cursor.getString(0);
            cursor.close();
        }
        return path;
    }
}
