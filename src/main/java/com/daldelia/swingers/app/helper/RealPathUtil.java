/*
 * Resolves an image Uri to a filesystem path. File Uris give their path directly. Other Uris are
 * looked up in a provider's DATA column through queryData, which returns null when the provider
 * gives no cursor or no row. Only the API 19 entry point differs: it first maps a
 * documents-provider Uri to a MediaStore image row by its id.
 */
package com.daldelia.swingers.app.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked image's Uri into the path of its file, as each Android version hands it out.
 */
public class RealPathUtil {

    // Documents provider Uris ("image:42") name a MediaStore image by its id.
    public static String getRealPathFromURI_API19(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Keeps the part after the colon, so "image:42" becomes "42" for the _ID match.
            String id = DocumentsContract.getDocumentId(uri).split(":")[1];
            return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + "=?", new String[]{id});
        }
        return getRealPathFromURIDefault(context, uri);
    }

    public static String getRealPathFromURI_API11to18(Context context, Uri uri) {
        return getRealPathFromURIDefault(context, uri);
    }

    public static String getRealPathFromURI_BelowAPI11(Context context, Uri uri) {
        return getRealPathFromURIDefault(context, uri);
    }

    public static String getRealPathFromURIDefault(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return queryData(context, uri, null, null);
    }

    private static String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            // The projection holds only DATA, so column 0 is the path; the finally closes the
            // cursor whether a row was found or not.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
