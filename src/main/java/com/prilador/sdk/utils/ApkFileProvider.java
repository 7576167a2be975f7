package com.prilador.sdk.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.prilador.sdk.DownloadService;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands the downloaded APKs to the installer: a file:// URI may not leave an app that targets
 * Android 7 or later, so the install intent carries content://<package>.uniplay.apk/<file name>,
 * readable by whom the intent grants it (the provider is not exported).
 */
public class ApkFileProvider extends ContentProvider {
    static final String MIME_APK = "application/vnd.android.package-archive";

    static Uri getUri(Context context, File file) {
        // The authority must match the provider's manifest declaration, or the installer cannot
        // open the URI.
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".uniplay.apk")
                .appendPath(file.getName()).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return MIME_APK;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Opened read-only whatever mode is asked for.
        return ParcelFileDescriptor.open(new File(DownloadService.DL_PATH, uri.getLastPathSegment()),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only openFile and getType serve anything; queries and writes do nothing.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
